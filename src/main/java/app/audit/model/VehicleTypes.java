package app.audit.model;

import java.util.List;

/**
 * getTypes returns this field itself, and it stays null until something fills it, so callers must
 * null-check before iterating.
 */
public class VehicleTypes
{
  @a8.a_2
  @a8.c_2(value = "types")
  private List<String> types = null;

  public List<String> getTypes()
  {
    return types;
  }
}
