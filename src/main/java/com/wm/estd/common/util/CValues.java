/*
 * A Values subclass whose get, getString, put and size read and write a separate IData document,
 * with new keys kept in insertion order. It also carries structural flags that toString appends to
 * the inherited text.
 */
package com.wm.estd.common.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Values;

/**
 * Values backed by an IData document
 *
 */
public final class CValues
    extends Values {



    /**
     * DocumentToRecordService sets and reads these flags, toString prints them, and CVector.add reads complex.
     */
    boolean vectors  = false;
    boolean complex  = false;
    boolean hasBody  = false;
    boolean hasChld  = false;
    int   arrayMaybe;

    /**
     * The backing document is created with each instance. getCursor exposes it directly, so
     * changes made through that cursor show up in get and put.
     */
    IData        data     = IDataFactory.create();
    IDataCursor  myCursor;

public static IData create() {
    return new CValues();
}

    public int size() {
        return ValuesEmulator.getKeys(data).length;
    }

   public IDataCursor getCursor() {
    return data.getCursor();
   }

   /**
    * Each lookup uses a fresh cursor that is destroyed afterwards. An absent key and a stored null
    * both give null.
    */
   public Object get( String key ) {
      IDataCursor item = data.getCursor();
      Object val = null;
      if( item.first( key ) )
          val = item.getValue();
      item.destroy();
      return val;
    }

    public String getString( String key ) {
        Object o = get(key);
        if(o instanceof String)
            return (String)o;
        if(o == null)
            return null;
        return o.toString();
    }


    /**
     * A new key is appended after the last entry and null is returned. For an existing key, its
     * first occurrence is replaced and the old value is returned.
     */
    public Object put( String key, Object value ) {
      IDataCursor item = data.getCursor();
      if( !item.first( key ) )
      {
          item.last();
          item.insertAfter( key, value );
          item.destroy();
          return null;
      }
      Object res = item.getValue();

      item.setValue( value ) ;

      item.destroy();
      return res;
    }

    public String toString ()
    {
      StringBuffer sb = new StringBuffer(super.toString());
      sb.append("vectors=");
      sb.append(this.vectors);
      sb.append(" complex=");
      sb.append(this.complex);
      sb.append(" hasBody=");
      sb.append(this.hasBody);
      sb.append(" hasChld=");
      sb.append(this.hasChld);
      return sb.toString();
    }
}
