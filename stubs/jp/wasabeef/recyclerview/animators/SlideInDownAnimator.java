// Stand-in for recyclerview-animators' SlideInDownAnimator (jp.wasabeef.recyclerview.animators): the support
// DefaultItemAnimator, except that added items slide down into place from one item height above while fading in.
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Removed items only fade out, as DefaultItemAnimator's do. The library's SlideInDownAnimator also
 * slides them up by their own height while they fade, so removals differ from the library and
 * additions match it.
 */
public class SlideInDownAnimator extends DefaultItemAnimator {
    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningAdds = new ArrayList<>();

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        View view = holder.itemView;
        view.setTranslationY(-view.getHeight());
        view.setAlpha(0f);
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        for (final RecyclerView.ViewHolder holder : pendingAdds) {
            final View view = holder.itemView;
            runningAdds.add(holder);
            view.animate().translationY(0f).alpha(1f).setDuration(getAddDuration())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            dispatchAddStarting(holder);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            view.setTranslationY(0f);
                            view.setAlpha(1f);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            view.animate().setListener(null);
                            runningAdds.remove(holder);
                            dispatchAddFinished(holder);
                            if (!isRunning()) {
                                dispatchAnimationsFinished();
                            }
                        }
                    }).start();
        }
        pendingAdds.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        if (pendingAdds.remove(holder)) {
            holder.itemView.setTranslationY(0f);
            holder.itemView.setAlpha(1f);
            dispatchAddFinished(holder);
        }
        // a running slide ends through its listener
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningAdds)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdds.isEmpty() || !runningAdds.isEmpty() || super.isRunning();
    }
}
