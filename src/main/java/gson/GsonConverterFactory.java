package gson;

import ae.f_2;
import ae.v_2;

import g8.a_2;

import hd.e0_2;
import hd.g0_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import app.json.e_2;
import app.json.w_2;

/**
 * A converter factory which uses Gson for JSON request and response bodies.
 */
public final class GsonConverterFactory extends f_2.a_2 {

  /**
   * Creates a factory backed by a new default Gson instance.
   */
  public static GsonConverterFactory createDefault() {
    // Each call builds a new e_2, so factories never share a gson instance.
    return create(new e_2());
  }

  /**
   * Creates a factory backed by the given Gson instance.
   */
  public static GsonConverterFactory create(e_2 gson) {
    // Fails when the factory is created instead of at the first conversion.
    if (gson == null) throw new NullPointerException("gson == null");
    return new GsonConverterFactory(gson);
  }

  private final e_2 gson;

  private GsonConverterFactory(e_2 gson) {
    this.gson = gson;
  }


  @Override
  public f_2<?, e0_2> c(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, v_2 retrofit) {
    // The adapter is looked up from the declared type alone, and the annotations are ignored.
    w_2<?> adapter = gson.k(a_2.b(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }

  @Override
  public f_2<g0_2, ?> d(Type type,
      Annotation[] annotations, v_2 retrofit) {
    // The response side uses the same gson instance, so both directions share its configuration.
    w_2<?> adapter = gson.k(a_2.b(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }
}
