package viewmodel.initializer;

/**
 * What a ViewModelInitializer is given when its view model is created. The lifecycle library used
 * here (2.3) hands a factory nothing but the view model class, so this carries no values.
 */
public final class CreationArgs {
}
