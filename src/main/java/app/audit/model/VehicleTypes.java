/*
 * Gson target holding the list of strings from the key "types"; the list is null when that key is
 * missing.
 */
package app.audit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehicleTypes
{
  @Expose
  @SerializedName(value = "types")
  private List<String> types = null;

  public List<String> getTypes()
  {
    return types;
  }
}
