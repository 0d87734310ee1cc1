// Stand-in for the toolchain's command-line parser: single-letter options, some taking a parameter,
// then the file names.
package org.brarimex.foundation3.core.commandline;

import java.util.ArrayList;
import java.util.List;

public class Arguments
{
    private String[] usage = new String[0];
    private final List<Character> options = new ArrayList<>();
    private final List<String> parameters = new ArrayList<>();
    private final List<String> files = new ArrayList<>();
    private int next;
    private String parameter;

    public void setUsage(String[] usage)
    {
        this.usage = usage;
    }

    public void printUsage()
    {
        for (String line : usage)
        {
            System.err.println(line);
        }
    }

    /**
     * Splits argv into options and file names; an option letter in optionsTakingAParameter takes
     * the rest of its token or the next token. "--" ends the options.
     */
    public void parseArgumentTokens(String[] argv, char[] optionsTakingAParameter)
    {
        String withParameter = new String(optionsTakingAParameter);
        boolean optionsEnded = false;
        for (int i = 0; i < argv.length; i++)
        {
            String token = argv[i];
            if (optionsEnded || !token.startsWith("-") || token.length() == 1)
            {
                files.add(token);
                continue;
            }
            if (token.equals("--"))
            {
                optionsEnded = true;
                continue;
            }
            for (int j = 1; j < token.length(); j++)
            {
                char option = token.charAt(j);
                options.add(option);
                if (withParameter.indexOf(option) < 0)
                {
                    parameters.add(null);
                    continue;
                }
                if (j + 1 < token.length())
                {
                    parameters.add(token.substring(j + 1));
                }
                else
                {
                    parameters.add(i + 1 < argv.length ? argv[++i] : null);
                }
                break;
            }
        }
    }

    /**
     * The next option letter, or -1 when there is none left.
     */
    public int getArguments()
    {
        if (next >= options.size())
        {
            return -1;
        }
        parameter = parameters.get(next);
        return options.get(next++);
    }

    /**
     * The parameter of the option that getArguments returned last.
     */
    public String getStringParameter()
    {
        return parameter;
    }

    public List<String> getAllFiles()
    {
        return new ArrayList<>(files);
    }
}
