/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.app.AppCompatActivity (not served by any
 * registry): the AndroidX AppCompatActivity, whose action bar is handed out as the fork's ActionBar type.
 */
package flyme.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    public ActionBar getSupportActionBar() {
        return ActionBar.wrap(super.getSupportActionBar());
    }
}
