// Plays the filter framework's part, and no more: it asks the JSON filter service whether it takes
// a file, has it write the TXLF, and has it merge a translated TXLF back into JSON.
// Start: java -cp "target/filters3-json-6.39.0.jar:target/lib/*" example/FilterServiceExample.java ...
import java.io.File;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.json.osgi.services.impl.JSONFilterServiceImpl;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;

public class FilterServiceExample
{
    /**
     * The first argument picks the mode: extract takes two or three arguments and merge exactly
     * three; any other shape prints the usage and exits with 1.
     */
    public static void main(String[] args) throws Exception
    {
        JSONFilterServiceImpl service = new JSONFilterServiceImpl();
        // Progress is shown only when total is positive, so an event with total 0 prints just its
        // own text, while done 3 of total 10 prints "event 3/10".
        XliffNotificationListener listener = (event, done, total) -> System.err.println(
                event + (total > 0 ? " " + done + "/" + total : ""));
        if (args.length >= 2 && args.length <= 3 && "extract".equals(args[0]))
        {
            File in = new File(args[1]);
            // A null result means the service declines the file, so the program exits before any
            // TXLF is created.
            ContentDetectorInfo<FilterService> info = service.supports(in, List.of());
            if (info == null)
            {
                System.err.println("The JSON filter does not take " + in + ".");
                System.exit(1);
            }
            System.err.println("Taken: " + info);
            // An optional third argument is loaded as a properties file; without it an empty
            // configuration is passed.
            Configuration config = args.length == 3 ? new PropertiesConfiguration(args[2]) : new BaseConfiguration();
            // The TXLF goes beside the input, named by appending ".txlf", so in.json gives
            // in.json.txlf; this is the file the merge mode takes back.
            File txlf = new File(args[1] + ".txlf");
            // The locale is fixed to Locale.US here rather than taken from the arguments.
            service.createXliffDocument(in, txlf, Locale.US, null, config, 0, listener);
            System.err.println("Wrote " + txlf + ".");
        }
        else if (args.length == 3 && "merge".equals(args[0]))
        {
            // The TXLF is read first, then align writes the merged JSON to the third argument with
            // an empty configuration.
            XliffDocument document = new XliffDocument(new File(args[1]));
            service.align(null, document, new File(args[2]), new BaseConfiguration(), listener);
            System.err.println("Wrote " + args[2] + ".");
        }
        else
        {
            System.err.println("Usage: FilterServiceExample extract in.json [config.properties]");
            System.err.println("       FilterServiceExample merge in.json.txlf out.json");
            System.exit(1);
        }
    }
}
