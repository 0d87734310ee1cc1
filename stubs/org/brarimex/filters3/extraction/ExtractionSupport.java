// Stand-in for the toolchain's rules of what text is worth translating.
package org.brarimex.filters3.extraction;

public class ExtractionSupport
{
    /**
     * True when the text holds a letter; numbers, spaces and punctuation alone stay in the skeleton.
     */
    public boolean isExtractable(String text)
    {
        return text != null && text.codePoints().anyMatch(Character::isLetter);
    }
}
