/*
 * Decides whether a given view is accepted, with a context object passed alongside.
 */
package ui.filter;

import android.view.View;

public interface ViewFilter {

    boolean accept(View view, FilterContext context);

    abstract class FilterContext {

    }
}
