/* Stand-in for the multibackstack library's BackStackActivity (com.jetradar.multibackstack; not
 * served by any registry): an AppCompatActivity that keeps one back stack of (tab id, fragment)
 * pairs for HomeActivity. The fragment instances themselves are kept, and the stack lives as long
 * as the activity instance. */
package com.jetradar.multibackstack;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import java.util.ArrayDeque;

public abstract class BackStackActivity extends AppCompatActivity {

    private final ArrayDeque<Pair<Integer, Fragment>> backStack = new ArrayDeque<>();

    protected void pushFragmentToBackStack(int hostId, Fragment fragment) {
        backStack.push(new Pair<>(hostId, fragment));
    }

    /** The last pair pushed, taken off the stack, or null when the stack is empty. */
    protected Pair<Integer, Fragment> popFragmentFromBackStack() {
        return backStack.poll();
    }
}
