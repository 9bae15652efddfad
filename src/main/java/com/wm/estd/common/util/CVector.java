/*
 * A Vector that notes in hasComplex whether any CValues passed to add(CValues) had its complex
 * flag set.
 */
package com.wm.estd.common.util;

import java.util.Vector;

class CVector
    extends Vector {

    boolean hasComplex = false;

    public CVector( int sz ) {
        super( sz );
    }

    public void add( CValues val ) {
        super.addElement( val );
        if( val.complex ) hasComplex = true;
    }

    public Object getArray() {
        if( hasComplex ) return null;
        return null;
    }
}
