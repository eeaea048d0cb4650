package gson;

import ae.f_2;

import h8.a_2;
import h8.b_2;

import hd.g0_2;

import app.json.e_2;
import app.json.l_2;
import app.json.w_2;

final class GsonResponseBodyConverter<T> implements f_2<g0_2, T> {
private final e_2 gson;
private final w_2<T> adapter;

GsonResponseBodyConverter(e_2 gson, w_2<T> adapter) {
  this.gson = gson;
  this.adapter = adapter;
}

@Override public T a(g0_2 value) {
  a_2 jsonReader = gson.o(value.b());
  try {
    T result = adapter.b(jsonReader);
    // Rejects anything left after the first JSON value instead of ignoring it silently.
    if (jsonReader.v0() != b_2.END_DOCUMENT) {
      throw new l_2("JSON document was not fully consumed.");
    }
    return result;
  } finally {
    // The body is closed whether parsing succeeds or throws.
    value.close();
  }
}
}
