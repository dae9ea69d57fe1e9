/*
 * A generic tag for Real audio that stores its compilation flag as an ordinary text field and
 * prefixes its string form so it can be told apart.
 */
package org.sollefen.audio.real;

import org.jaudiotagger.audio.generic.GenericTag;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.TagField;

/**
 * Handles Real audio tags
 */
public class RealTag extends GenericTag
{
    @Override
    public TagField createCompilationField(boolean value) throws KeyNotFoundException, FieldDataInvalidException
    {
        // String.valueOf turns the flag into the text "true" or "false", which is stored like any
        // other field value.
        return createField(FieldKey.IS_COMPILATION, String.valueOf(value));
    }

    /**
     * Overridden to show Real is being represented.
     */
    @Override
    public String toString()
    {
        return "REAL " + super.toString();
    }
}
