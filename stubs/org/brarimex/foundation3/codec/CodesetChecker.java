// Stand-in for the toolchain's check of which characters a charset can hold.
package org.brarimex.foundation3.codec;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class CodesetChecker
{
    private final CharsetEncoder encoder;

    public CodesetChecker(String charsetName)
    {
        this.encoder = Charset.forName(charsetName).newEncoder();
    }

    public boolean canConvert(char ch)
    {
        return encoder.canEncode(ch);
    }
}
