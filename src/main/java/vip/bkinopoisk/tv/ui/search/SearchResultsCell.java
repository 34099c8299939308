/*
 * Draws one cell of the search results grid from an index into a fixed list of TitleCard items.
 * The boxed invoke unboxes its arguments and calls the int overload. That overload compares scope
 * and index with the last composition and skips the cell when both are unchanged. Otherwise it
 * fetches the card, keeps a remembered click callback and hands both to PosterCard, so a click
 * reports the card's id to onOpenTitle.
 */
package vip.bkinopoisk.tv.ui.search;

import androidx.compose.foundation.lazy.grid.LazyGridItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

import vip.bkinopoisk.tv.data.TitleCard;
import vip.bkinopoisk.tv.ui.components.PosterCardKt;

public final class SearchResultsCell
        implements Function4<LazyGridItemScope, Integer, Composer, Integer, Unit> {
    private final List<TitleCard> items;
    private final Function1<String, Unit> onOpenTitle;

    public SearchResultsCell(
            List<TitleCard> items, Function1<String, Unit> onOpenTitle) {
        this.items = items;
        this.onOpenTitle = onOpenTitle;
    }

    @Override
    public Unit invoke(LazyGridItemScope scope, Integer index, Composer composer, Integer changed) {
        invoke(scope, index.intValue(), composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyGridItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq");
        // Mark which arguments changed since the last composition.
        int dirty = changed;
        // Bits under mask 6 carry the scope's change state from the caller; when they are zero the
        // composer is asked, and 4 (changed) or 2 (unchanged) is recorded.
        if ((changed & 6) == 0) {
            dirty |= composer.changed(scope) ? 4 : 2;
        }
        // Same for index in the bits under mask 48: 32 if it changed, 16 if not.
        if ((changed & 48) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // Skips only when the masked bits equal 146; for example dirty 2|16|128 = 146 means scope
        // and index are both unchanged, so the group is skipped.
        if (composer.shouldExecute((dirty & 147) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1117249557, dirty, -1,
                        "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)");
            }

            // Throws if index lies outside items, so this list must match the grid's item count.
            TitleCard card = items.get(index);
            composer.startReplaceGroup(-329848801);
            ComposerKt.sourceInformation(composer, "C*202@8466L24,202@8432L59:SearchScreen.kt#t3a966");
            composer.startReplaceGroup(-10639231);
            ComposerKt.sourceInformation(composer, "CC(remember):SearchScreen.kt#9igjgp");
            // The click lambda is rebuilt only when the callback or card differs or nothing is
            // stored yet; otherwise the same instance is reused, which gives PosterCard a stable
            // onClick.
            boolean invalid = composer.changed(onOpenTitle) | composer.changedInstance(card);
            Object remembered = composer.rememberedValue();
            if (invalid || remembered == Composer.Companion.getEmpty()) {
                remembered = (Function0<Unit>) () -> {
                    onOpenTitle.invoke(card.getId());
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(remembered);
            }
            @SuppressWarnings("unchecked")
            Function0<Unit> onClick = (Function0<Unit>) remembered;
            // Each startReplaceGroup must be closed in reverse order; an unmatched call would
            // misalign the composition's stored groups.
            composer.endReplaceGroup();
            PosterCardKt.PosterCard(card, onClick, null, composer, 0, 4);
            composer.endReplaceGroup();

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
    }
}
