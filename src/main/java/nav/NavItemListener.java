package nav;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnerel.DispatchCallbacks;
import com.talnerel.light.ComplexNoteActivityLight;

/**
 * The note editor's bottom navigation (kind 24, target = the ComplexNoteActivityLight). Its body
 * stands in DispatchCallbacks' default kind, which gets the activity's bar and reads this
 * listener's target from it.
 */
public final class NavItemListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    public final int kind;
    public final Object target;

    public NavItemListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        BottomNavigationView bar = ((ComplexNoteActivityLight) target).findViewById(2131296379);
        return new DispatchCallbacks(kind, bar).onMenuItemSelected(null, item);
    }
}
