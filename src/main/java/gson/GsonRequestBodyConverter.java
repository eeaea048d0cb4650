package gson;

import ae.f_2;

import h8.c_2;

import hd.e0_2;
import hd.z_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import app.json.e_2;
import app.json.w_2;

final class GsonRequestBodyConverter<T> implements f_2<T, e0_2> {
private static final z_2 MEDIA_TYPE = z_2.b("application/json; charset=UTF-8");
private static final Charset UTF_8 = Charset.forName("UTF-8");

private final e_2 gson;
private final w_2<T> adapter;

GsonRequestBodyConverter(e_2 gson, w_2<T> adapter) {
  this.gson = gson;
  this.adapter = adapter;
}

@Override public e0_2 a(T value) throws IOException {
  xd.c_2 buffer = new xd.c_2();
  // Encodes in UTF-8 to match the charset declared in MEDIA_TYPE.
  OutputStreamWriter writer = new OutputStreamWriter(buffer.m1(), UTF_8);
  c_2 jsonWriter = gson.p(writer);
  adapter.d(jsonWriter, value);
  // Closing flushes the writer into buffer. Reading buffer before this could miss bytes still held
  // by the writer.
  jsonWriter.close();
  return e0_2.c(MEDIA_TYPE, buffer.S());
}
}
