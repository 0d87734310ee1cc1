// Stand-in for the toolchain's file lister: folders are expanded, file names are kept when they end
// in one of the extensions.
package org.brarimex.foundation3.io.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DirectoryUtils
{
    public static List<String> enumerateFiles(List<String> names, String[] extensions)
    {
        List<String> result = new ArrayList<>();
        for (String name : names)
        {
            File file = new File(name);
            if (file.isDirectory())
            {
                File[] children = file.listFiles();
                Arrays.sort(children);
                List<String> childNames = new ArrayList<>();
                for (File child : children)
                {
                    childNames.add(child.getPath());
                }
                result.addAll(enumerateFiles(childNames, extensions));
                continue;
            }
            for (String extension : extensions)
            {
                if (name.toLowerCase().endsWith("." + extension.toLowerCase()))
                {
                    result.add(name);
                    break;
                }
            }
        }
        return result;
    }
}
