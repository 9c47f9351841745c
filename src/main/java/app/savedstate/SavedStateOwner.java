/*
 * A LifecycleOwner that also exposes its SavedStateRegistry.
 */
package app.savedstate;
import androidx.savedstate.SavedStateRegistry;

import androidx.lifecycle.LifecycleOwner;

public interface SavedStateOwner extends LifecycleOwner {

    SavedStateRegistry getSavedStateRegistry();
}
