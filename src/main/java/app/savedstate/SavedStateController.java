/*
 * Drives a SavedStateRegistry for a SavedStateOwner by setting the registry's fields directly.
 * performRestore must run once while the owner's lifecycle is still INITIALIZED. It adds a
 * Recreator observer, loads the previously saved bundle under a fixed key, adds the registry's own
 * observer and marks the registry restored. saveState writes every component's bundle, merged over
 * any restored state still held, back under that same key.
 */
package app.savedstate;
import androidx.savedstate.SavedStateRegistry;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry$1;

import java.util.Iterator;
import java.util.Map;

public final class SavedStateController {
    public final SavedStateRegistry registry;

    public final SavedStateOwner owner;

    public SavedStateController(SavedStateOwner owner) {
        this.owner = owner;
        registry = new SavedStateRegistry();
    }

    public void performRestore(Bundle savedState) {
        Lifecycle lifecycle = owner.getLifecycle();
        // The owner's lifecycle must be a LifecycleRegistry, or this cast throws.
        if (((LifecycleRegistry) lifecycle).getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter "
                    + "must be created only during owner's initialization stage");
        }

        lifecycle.addObserver(new Recreator(owner));
        if (registry.mRestored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        if (savedState != null) {
            registry.mRestoredState = savedState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        }
        lifecycle.addObserver(new SavedStateRegistry$1(registry));
        registry.mRestored = true;
    }

    public void saveState(Bundle outBundle) {
        Bundle components = new Bundle();
        Bundle restoredState = registry.mRestoredState;
        if (restoredState != null) {
            // Restored entries are copied first, so a provider registered under the same key
            // overwrites the old bundle, and keys without a provider keep their restored bundle.
            components.putAll(restoredState);
        }
        Iterator iterator = registry.mComponents.iteratorWithAdditions();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            components.putBundle((String) entry.getKey(),
                    ((SavedStateRegistry.SavedStateProvider) entry.getValue()).saveState());
        }
        outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components);
    }
}
