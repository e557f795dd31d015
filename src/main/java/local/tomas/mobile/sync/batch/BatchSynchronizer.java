/*
 * Command-line batch runner for synchronization. It loads a Spring XML bean file, taken from the
 * sync.conf system property or conf/sync-beans.xml by default, and fetches the synchronizer and
 * partner configuration factory beans into static fields. main then parses the options, queues one
 * Command per -c value and runs the commands in order through SynchronizerOperations.run for the
 * given partner. A SynchronizationCounters listener, registered in the constructor, tallies
 * changes, which are printed in the finally block before the bean singletons are destroyed. The
 * constructor must run before setVerbose, run or close, because those use the static fields it
 * sets.
 */
package local.tomas.mobile.sync.batch;

import java.util.ArrayList;
import java.util.List;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.synchronizer.ChangeCounters;
import local.tomas.mobile.sync.synchronizer.PartnerConfigurationFactory;
import local.tomas.mobile.sync.synchronizer.SynchronizationCounters;
import local.tomas.mobile.sync.synchronizer.SynchronizationParams;
import local.tomas.mobile.sync.synchronizer.Synchronizer;
import local.tomas.mobile.sync.synchronizer.SynchronizerOperations;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class BatchSynchronizer {

    /**
     * Static, so each new BatchSynchronizer overwrites the instance that every other instance
     * sees.
     */
    private static PartnerConfigurationFactory confFactory;

    private static XmlBeanFactory factory;

    private static Synchronizer synchronizer;

    private String partnerName;

    private SynchronizationCounters counters;

    private static class Command {

        private String type;

        private String cmd;

        /**
         * The keyword all becomes a null partner type, so SynchronizationParams never receives the
         * literal string all.
         */
        public Command(String type, String cmd) {
            if ("all".equals(type)) {
                this.type = null;
            } else {
                this.type = type;
            }
            this.cmd = cmd;
        }

        /**
         * Builds fresh params for every command, so settings from one command never carry over to
         * the next.
         */
        public void run(Synchronizer synchronizer, PartnerConfigurationFactory confFactory, String partnerName) throws SyncException {
            SynchronizationParams params = new SynchronizationParams();
            params.setPartnerName(partnerName);
            params.setPartnerType(type);
            params.setCommand(cmd);

            SynchronizerOperations.run.run(synchronizer, confFactory, params);
        }

    }

    private List<Command> commands = new ArrayList<Command>();

    /**
     * The counters listener is added here, before any command runs, so it sees every change made
     * during the whole batch.
     */
    public BatchSynchronizer() {
        String confName = System.getProperty("sync.conf", "conf/sync-beans.xml");
        Resource res = new FileSystemResource(confName);
        factory = new XmlBeanFactory(res);
        synchronizer = (Synchronizer) factory.getBean("synchronizer");
        confFactory = (PartnerConfigurationFactory) factory.getBean("partnerConfigurationFactory");
        counters = new SynchronizationCounters();
        synchronizer.addListener(counters);
    }

    private void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    /**
     * Each call with true adds another listener, so calling it twice would print each event twice.
     */
    private void setVerbose(boolean verbose) {
        if (verbose) {
            synchronizer.addListener(new NameListener());
        }
    }

    /**
     * Splits on '=', so mobile=to-desktop gives type mobile and command to-desktop, and a bare
     * desktop defaults to command sync; in a=b=c everything after the second part is ignored.
     */
    private void addCommand(String cmd) {
        String[] oper = cmd.split("=");
        if (oper.length < 2) {
            commands.add(new Command(oper[0], "sync"));
        } else {
            commands.add(new Command(oper[0], oper[1]));
        }
    }

    /**
     * With no -c option a single all/sync command is run; a SyncException from one command stops
     * the commands after it.
     */
    private void run() throws SyncException {
        if (commands.isEmpty()) {
            commands.add(new Command("all", "sync"));
        }
        for (Command command : commands) {
            command.run(synchronizer, confFactory, partnerName);
        }
    }

    /**
     * Prints the desktop totals first, then the mobile totals, each as three lines.
     */
    private void displayCounters() {
        displayCounters(counters.getDesktopCounters(), "desktop");
        displayCounters(counters.getMobileCounters(), "mobile");
    }

    /**
     * The parameter hides the counters field; each line reads like "3 desktop records created".
     */
    private void displayCounters(ChangeCounters counters, String legend) {
        System.out.print(counters.getCreates());
        System.out.print(" ");
        System.out.print(legend);
        System.out.println(" records created");
        System.out.print(counters.getDeletes());
        System.out.print(" ");
        System.out.print(legend);
        System.out.println(" records deleted");
        System.out.print(counters.getUpdates());
        System.out.print(" ");
        System.out.print(legend);
        System.out.println(" records updated");
    }

    /**
     * Destroying the singletons lets the beans from the XML file release whatever they hold.
     */
    private void close() {
        factory.destroySingletons();
    }

    /**
     * Always ends the process with exit status 1 after printing help.
     */
    private static final void usage(Options options) {
        HelpFormatter hf = new HelpFormatter();
        hf.printHelp("java " + BatchSynchronizer.class.getName(), options, true);
        System.exit(1);
    }

    public static void main(String[] args) {
        Options options = new Options();
        Option partnerName = new Option("p", "partner-name", true, "partner name");
        partnerName.setRequired(true);
        partnerName.setArgName("name");
        options.addOption(partnerName);
        Option command = new Option("c", "command", true, "commands (type=sync, type=to-mobile, type=to-desktop)");
        command.setArgs(Option.UNLIMITED_VALUES);
        command.setRequired(false);
        command.setArgName("cmd");
        options.addOption(command);
        Option verbose = new Option("v", "verbose", false, "verbose");
        verbose.setRequired(false);
        options.addOption(verbose);
        // Checked before the bean file is loaded and before parsing, so --help works without a
        // configuration file and without the required -p option.
        if (args.length > 0 && "--help".equals(args[0])) {
            usage(options);
        }
        // Built before parsing, so the bean file is loaded even when the arguments turn out to be
        // invalid.
        BatchSynchronizer synchronizer = new BatchSynchronizer();

        // create the parser
        CommandLineParser parser = new GnuParser();
        try {
            // parse the command line arguments
            CommandLine line = parser.parse( options, args );
            args = line.getArgs();
            synchronizer.setPartnerName(line.getOptionValue("p"));
            synchronizer.setVerbose(line.hasOption("v"));
            // The option accepts unlimited values, for example -c mobile=to-desktop desktop gives
            // two commands.
            String[] commands = line.getOptionValues("c");
            if (commands != null) {
                for (String cmd : commands) {
                    synchronizer.addCommand(cmd);
                }
            }
            synchronizer.run();
        }
        catch( ParseException exp ) {
            // oops, something went wrong
            System.err.println( "Parsing failed: " + exp.getMessage() );
            // usage calls System.exit, so on a parse error the finally block does not run and no
            // counters are printed.
            usage(options);
        } catch (SyncException e) {
            // Counters are still printed afterwards and show the changes made before the failure.
            e.printStackTrace();
        } finally {
            synchronizer.displayCounters();
            synchronizer.close();
        }
    }

}
