/*
 * Receives its initializers as varargs. On each create call it searches them in order for one
 * whose class equals the requested class, then invokes that function with a new CreationArgs.
 */
package viewmodel.initializer;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Creates a view model with the initializer registered for its class; a class with none is an
 * error.
 */
public final class ViewModelInitializerFactory implements ViewModelProvider.Factory {
    private final ViewModelInitializer<?>[] initializers;

    public ViewModelInitializerFactory(ViewModelInitializer<?>... initializers) {
        this.initializers = initializers;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        for (ViewModelInitializer<?> initializer : initializers) {
            // Matching uses equals, not assignability, so a subclass needs its own entry; among
            // duplicates, the first listed wins. The unchecked cast holds only if each function
            // returns its own class.
            if (initializer.clazz.equals(modelClass)) {
                return (T) initializer.initializer.invoke(new CreationArgs());
            }
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
