/*
 * Pairs an int code with a display label and lets the pair pass between Android components as a
 * Parcelable. writeToParcel writes the int and then the string, and the Parcel constructor reads
 * them back in that same order; changing one order without the other mixes up the fields.
 */
package app.audit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CodeLabel implements Parcelable
{
  private int code;
  private String label;

  public static final Creator<CodeLabel> CREATOR = new Creator<CodeLabel>()
  {
    @Override
    public CodeLabel createFromParcel( Parcel parcel ) { return new CodeLabel( parcel ); }
    @Override
    public CodeLabel[] newArray( int size ) { return new CodeLabel[ size ]; }
  };

  public CodeLabel( int code, String label )
  {
    this.code = code;
    this.label = label;
  }

  protected CodeLabel( Parcel parcel )
  {
    code = parcel.readInt();
    label = parcel.readString();
  }

  public int getCode()
  {
    return code;
  }

  public String getLabel()
  {
    return label;
  }

  @Override
  public int describeContents() { return 0; }

  @Override
  public void writeToParcel( Parcel parcel, int flags )
  {
    parcel.writeInt( code );
    parcel.writeString( label );
  }
}
