// Stand-in for the toolchain's charset guesser: a byte order mark decides, else bytes that are
// valid UTF-8 are UTF-8, else windows-1252.
package org.brarimex.foundation3.encoding;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CharsetPrinter
{
    public String guessEncoding(File file) throws IOException
    {
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF)
        {
            return "UTF-16BE";
        }
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE)
        {
            return "UTF-16LE";
        }
        try
        {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
            return "UTF-8";
        }
        catch (CharacterCodingException ex)
        {
            return "windows-1252";
        }
    }
}
