package com.wellato.mobilefabric.util;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class EqualsHelper {
    
    /**
     * Returns true when both the objects are same (i.e. obj1 == obj2)
     * 
     * Returns false when both are not same and it can be decided from the non-null check (i.e. either obj1 or
     * obj2 is null) or from their classes being different.
     * 
     * Returns null when both the objects needs to be further evaluated for equality.
     */
    public static Boolean preCheckEquals(Object obj1, Object obj2) {
        // Boolean result is three-state: callers must test for null before unboxing, or unboxing
        // throws.
        if (obj1 == obj2) {
            return true;
        }
        
        if (obj1 == null || obj2 == null) {
            return false;
        }
        
        // Exact class match, so a subclass instance never equals its parent here.
        if (obj1.getClass() != obj2.getClass()) {
            return false;
        }
        
        return null;
    }
    
    /**
     * Compares the given fields pairwise: fieldsOfBothObjects holds a field of the first object followed by the
     * matching field of the second object. Throws IllegalArgumentException if the number of fields is not even.
     * 
     * Also it won't validate the types of the object pairs
     * 
     */
    public static boolean checkEquals(boolean superEquals, Object... fieldsOfBothObjects) {

        EqualsBuilder eb = new EqualsBuilder();
        // If superEquals is false the result is false regardless of the fields.
        eb.appendSuper(superEquals);
        // Checked before any pair is read, so an odd count never reaches an out-of-range index.
        if (fieldsOfBothObjects.length % 2 != 0) {
            throw new IllegalArgumentException("fieldsOfBothObjects should be of even length");
        }
        
        for (int idx = 0; idx < fieldsOfBothObjects.length; idx += 2) {
            eb.append(fieldsOfBothObjects[idx], fieldsOfBothObjects[idx + 1]);
        }
        
        return eb.isEquals();
    }
    
    /**
     * Not the actual hash code of the given object. Given a set of objects, it generates a deterministic
     * hash code for that set.
     */
    public static int buildHashCode(Object... fields) {
        // Fixed seeds keep the result stable across runs; order of fields matters, so reordering
        // arguments changes the hash.
        final int initialValue = 17;
        final int multiplierValue = 37;
        HashCodeBuilder hcb = new HashCodeBuilder(initialValue, multiplierValue);
        for (Object field : fields) {
            hcb.append(field);
        }
        return hcb.toHashCode();
    }
    
    private EqualsHelper() {
        // no instantiation
    }
}
