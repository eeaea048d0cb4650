/*
 * Collects ViewModel initializers, each tied to its class, and turns them into a
 * ViewModelProvider.Factory.
 */
package viewmodel.initializer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class ViewModelFactoryBuilder {

    private val initializers: MutableList<ViewModelInitializer<*>> = ArrayList()

    fun <T : ViewModel> register(clazz: KClass<T>, initializer: (CreationArgs) -> T) {
        initializers.add(
            ViewModelInitializer(
                clazz.java,
                initializer
            )
        )
    }

    fun build(): ViewModelProvider.Factory {
        // toTypedArray copies the list, so registrations made after build do not reach a factory
        // that was already built.
        val initializersArray = initializers.toTypedArray()
        return ViewModelInitializerFactory(
            *initializersArray
        )
    }

}
