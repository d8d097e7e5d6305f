/*
 * Base activity that stacks fragments in a single container: each new fragment is added on top
 * while the current top one is hidden, so the fragments below stay alive. Root fragments get no
 * back-stack entry and their tag is remembered. Other fragments are added with a back-stack entry
 * named after their class, so popping one reverses the hide and the add. Before super.onCreate,
 * saved fragment state is removed from the bundle so the framework does not restore old fragments.
 */
package com.meizu.mznfcpay.bankcard.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

public abstract class FragmentStackActivity extends AbsMeizuPayActivity {
    /**
     * Tag of the last root fragment. findTopFragment falls back to it when the back stack is
     * empty.
     */
    private String currentFragmentTag;

    protected abstract int getContainerId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, which is where saved fragments would be restored.
        clearSavedFragments(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The home arrow acts as back.
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    protected void pushFragment(Fragment fragment, Bundle args) {
        // Goes in as a root: no back-stack entry, and the tag is set to the class name.
        commitFragment(true, null, fragment, fragment.getClass().getName(), args, 0);
    }

    public void replaceFragment(Fragment targetFragment, Fragment fragment, Bundle args,
                                int requestCode) {
        commitFragment(false, targetFragment, fragment, fragment.getClass().getName(), args,
                requestCode);
    }

    protected void setRootFragment(Fragment fragment, Bundle args) {
        pushFragment(fragment, args);
    }

    private void commitFragment(boolean isRoot, Fragment targetFragment, Fragment fragment,
                                String name, Bundle args, int requestCode) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();

        if (fragment == null) {
            fragment = Fragment.instantiate(this, name, args);
        }

        // An already added fragment is only logged; no transaction is committed.
        if (fragment.isAdded()) {
            Logger.forTag("FragmentStackActivity").error("invoke replaceFragment with a fragment is added");
            return;
        }

        if (args != null) {
            fragment.setArguments(args);
        }
        if (targetFragment != null) {
            fragment.setTargetFragment(targetFragment, requestCode);
        }

        Fragment top = findTopFragment(fm);
        if (top != null) {
            tx.hide(top);
        }
        tx.add(getContainerId(), fragment, name);

        // The back-stack name equals the tag, which is how findTopFragment finds the fragment
        // again.
        if (!isRoot) {
            tx.addToBackStack(name);
        } else {
            currentFragmentTag = name;
        }

        try {
            // Any commit exception, such as the one thrown after state has been saved, is dropped,
            // and the fragment is then not shown.
            tx.commit();
        } catch (Exception ignore) {
        }
    }

    private Fragment findTopFragment(FragmentManager fm) {
        Fragment top = null;
        if (fm.getBackStackEntryCount() > 0) {
            // With two entries the top index is 1, the most recent one.
            int topIndex = fm.getBackStackEntryCount() - 1;
            top = fm.findFragmentByTag(fm.getBackStackEntryAt(topIndex).getName());
        } else if (!TextUtils.isEmpty(currentFragmentTag)) {
            top = fm.findFragmentByTag(currentFragmentTag);
        }
        return top;
    }


    protected void clearSavedFragments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                // Reads the private FRAGMENTS_TAG key of both Activity and FragmentActivity
                // through jOOR reflection and removes those entries. Failures are only printed.
                savedInstanceState.remove((String) org.joor.Reflect.on(Activity.class).field("FRAGMENTS_TAG").get());
                savedInstanceState.remove((String) org.joor.Reflect.on(FragmentActivity.class).field("FRAGMENTS_TAG").get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
