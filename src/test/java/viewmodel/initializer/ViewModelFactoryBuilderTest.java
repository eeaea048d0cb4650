/*
 * Builds a ViewModelProvider over a fresh ViewModelStore with the factory from
 * ViewModelFactoryBuilder, then checks two things: a registered model class is made by its
 * initializer and cached by the store, and a class registered only after build() fails with
 * IllegalArgumentException.
 */
package viewmodel.initializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import org.junit.Test;

import kotlin.jvm.JvmClassMappingKt;

public class ViewModelFactoryBuilderTest {

    public static final class CountModel extends ViewModel {
        final int start;

        CountModel(int start) {
            this.start = start;
        }
    }

    public static final class OtherModel extends ViewModel {
    }

    @Test
    public void factoryCreatesEachRegisteredModelWithItsInitializer() {
        ViewModelFactoryBuilder builder = new ViewModelFactoryBuilder();
        // getKotlinClass turns the Java class into the KClass that register takes as its key. The
        // lambda ignores its args and returns a CountModel whose start is 7.
        builder.register(JvmClassMappingKt.getKotlinClass(CountModel.class), args -> new CountModel(7));
        ViewModelProvider.Factory factory = builder.build();
        builder.register(JvmClassMappingKt.getKotlinClass(OtherModel.class), args -> new OtherModel());

        ViewModelProvider provider = new ViewModelProvider(new ViewModelStore(), factory);
        CountModel model = provider.get(CountModel.class);
        assertEquals(7, model.start);
        // The second get gives the same object because the ViewModelStore keeps the first instance
        // under the class's key, so the initializer is not called again.
        assertSame(model, provider.get(CountModel.class));
        // Registered after build(): the built factory doesn't know it.
        assertThrows(IllegalArgumentException.class, () -> provider.get(OtherModel.class));
    }
}
