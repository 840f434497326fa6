/*
 * Starts one Equinox framework for the whole class in a temporary storage folder, installs the
 * Gogo runtime and shell, the Equinox console, the Felix shell and SCR bundles from
 * target/equinox, then the project's compiled classes, and waits for a CommandProvider service.
 * All tests share that framework and its context: two run the scr command through fresh Gogo
 * sessions, and one reads the provider's help text directly. One test stops felixShell and never
 * restarts it, so any test that runs after it has no Felix shell, and JUnit does not promise an
 * order.
 */
package com.ibm.alpine.cmdwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.eclipse.osgi.framework.console.CommandProvider;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;

// Runs the bundle as built in Equinox beside the Felix shell and Felix SCR 1.6.2, as config.ini does.
public class ScrCommandWrapperTest {
    /**
     * The class rule creates the folder before startEquinox and deletes it after stopEquinox, so
     * each run starts with an empty bundle cache.
     */
    @ClassRule
    public static TemporaryFolder storage = new TemporaryFolder();

    private static Framework framework;
    private static Bundle felixShell;
    private static BundleContext context;
    private static CommandProvider wrapper;

    @BeforeClass
    public static void startEquinox() throws Exception {
        // FRAMEWORK_STORAGE puts the bundle cache in the temporary folder, so bundles installed by
        // an earlier run are not found again.
        framework = new EquinoxFactory().newFramework(
            Collections.singletonMap(Constants.FRAMEWORK_STORAGE, storage.getRoot().getPath()));
        framework.start();
        context = framework.getBundleContext();
        for (String console : new String[] {"org.apache.felix.gogo.runtime", "org.apache.felix.gogo.shell",
                "org.eclipse.equinox.console"}) {
            // Jar paths are relative to the working directory, so target/equinox must already hold
            // these jars; a missing jar makes installBundle throw and every test fail.
            context.installBundle(new File("target/equinox/" + console + ".jar").toURI().toString()).start();
        }
        // Kept in a field so scrStaysBoundWhenOtherCommandsGo can stop this bundle later.
        felixShell = context.installBundle(new File("target/equinox/org.apache.felix.shell.jar").toURI().toString());
        felixShell.start();
        context.installBundle(new File("target/equinox/org.apache.felix.scr.jar").toURI().toString()).start();
        // The reference: prefix makes Equinox use the folder in place rather than copy it, so the
        // freshly compiled classes are the ones tested.
        context.installBundle("reference:" + new File("target/classes").toURI()).start();
        ServiceTracker<CommandProvider, CommandProvider> tracker =
            new ServiceTracker<CommandProvider, CommandProvider>(context, CommandProvider.class, null);
        tracker.open();
        // If no CommandProvider appears within 10 seconds, waitForService returns null and
        // helpListsTheScrSubcommands fails with a NullPointerException.
        wrapper = tracker.waitForService(10000);
    }

    @AfterClass
    public static void stopEquinox() throws Exception {
        framework.stop();
        framework.waitForStop(10000);
    }

    // Runs "scr <args>" in a new session of the Equinox console, and returns what it prints on that console.
    private static ByteArrayOutputStream scr(String args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The processor is found by its interface name and called through reflection. The session
        // writes both its output and its errors into the same buffer.
        Object processor = context.getService(context.getServiceReference("org.apache.felix.service.command.CommandProcessor"));
        Object session = processor.getClass().getMethod("createSession", InputStream.class, OutputStream.class,
            OutputStream.class).invoke(processor, System.in, printed, printed);
        session.getClass().getMethod("execute", CharSequence.class).invoke(session, "scr " + args);
        return printed;
    }

    @Test
    public void eachConsoleGetsItsOwnScrOutput() throws Exception {
        ByteArrayOutputStream first = scr("list");
        String listed = first.toString();
        assertTrue(listed, listed.contains("[active       ] com.ibm.alpine.cmdwrapper.ScrCommandWrapper"));

        ByteArrayOutputStream second = scr("info 99");
        // The expected line ends in a carriage return and a line feed. Checking first again shows
        // that the second session wrote nothing into the first session's buffer.
        assertEquals("Missing Component with ID 99\r\n", second.toString());
        assertEquals(listed, first.toString());
    }

    @Test
    public void scrStaysBoundWhenOtherCommandsGo() throws Exception {
        felixShell.stop();
        assertTrue(scr("list").toString().contains("com.ibm.alpine.cmdwrapper.ScrCommandWrapper"));
    }

    @Test
    public void helpListsTheScrSubcommands() {
        String help = wrapper.getHelp();
        assertTrue(help.startsWith("---SCR (Declarative Services) --- \r\n"));
        for (String line : new String[] {"help [list]", "list [ <bundleId> ]", "info <componentId>",
                "enable <componentId>", "disable <componentId>", "config"}) {
            assertTrue(line, help.contains("\tscr " + line + "\r\n"));
        }
    }
}
