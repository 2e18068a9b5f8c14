// Stand-in for butterknife.ButterKnife (an AAR, not on a Maven class path): its only caller,
// RateDialogFragment, has no @BindView fields and looks its views up itself, so there is nothing to
// bind and the Unbinder has nothing to release.
package butterknife;

import android.view.View;

public final class ButterKnife {
    private ButterKnife() {
    }

    public static Unbinder bind(Object target, View source) {
        // Binds nothing, unlike ButterKnife, which fills annotated views.
        return () -> { };
    }
}
