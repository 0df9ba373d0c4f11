/*
 * Implements Type as a flat named type with no parent that is a subtype of nothing, and uses its
 * name as its source text.
 */
package edu.calvevio.calo.mapping.gui;

import com.lorsalix.ai.tasklearning.spark.Type;

public class PrimTLType implements Type
{

    String m_Name;

    public PrimTLType(String name) {
        m_Name = name;
    }

    @Override public String getName() {
        return (m_Name);
    }

    @Override public Type getParentType() {
        return (null);
    }

    @Override public boolean isSubtypeOf(Type type) {
        return false;
    }

    @Override public String toSource() {
        return m_Name;
    }

}
