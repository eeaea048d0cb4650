/*
 * Holds a view model class and its creation function. The fields are package-private so that
 * ViewModelInitializerFactory can match the class and call the function.
 */
package viewmodel.initializer;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function1;

/**
 * Pairs a ViewModel class with the function that creates it.
 */
public final class ViewModelInitializer<T extends ViewModel> {
    final Class<T> clazz;
    final Function1<CreationArgs, T> initializer;

    public ViewModelInitializer(Class<T> clazz, Function1<CreationArgs, T> initializer) {
        this.clazz = clazz;
        this.initializer = initializer;
    }
}
