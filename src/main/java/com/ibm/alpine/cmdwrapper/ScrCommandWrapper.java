/*
 * Bridges console `scr` commands to a Felix shell command named `scr`. setFelixCmd stores that
 * command in a static field, and unsetFelixCmd clears it only when given that same instance. Under
 * a class-wide lock, _scr rebuilds the command line from the interpreter's arguments, prefixed
 * with `scr`, and runs the Felix command. It passes a single shared PrintStreamWrapper as both the
 * output and the error stream. The wrapper overrides each print and println overload to forward
 * the call to the CommandInterpreter it currently points at, so command output reaches the console
 * that issued the command. getHelp returns the usage text.
 */
package com.ibm.alpine.cmdwrapper;

import com.ibm.websphere.ras.Tr;
import com.ibm.websphere.ras.TraceComponent;
import com.ibm.websphere.ras.annotation.TraceOptions;
import com.ibm.ws.ras.internal.annotation.InjectedTrace;
import com.ibm.ws.ras.internal.annotation.TraceObjectField;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;

@TraceObjectField(fieldName="tc", fieldDesc="Lcom/ibm/websphere/ras/TraceComponent;")
@TraceOptions(
    traceGroups={},
    traceGroup="",
    messageBundle="",
    traceExceptionThrow=false, 
    traceExceptionHandling=false)
public class ScrCommandWrapper implements CommandProvider{
    // Trace component checked by the debug logging in setFelixCmd.
    private static TraceComponent tc = Tr.register(ScrCommandWrapper.class);
    
    // Static, so every instance shares one command: written by setFelixCmd, cleared by
    // unsetFelixCmd and read by _scr.
    private static org.apache.felix.shell.Command felixCmd = null;
    // Built lazily on the first _scr call and reused afterwards, with its ci field repointed on
    // each run.
    private static PrintStreamWrapper psw = null;
    // Backing stream the wrapper is built on; bytes passed to inherited write methods land here
    // rather than on the console.
    private static OutputStream dummyStream = new ByteArrayOutputStream();

    static final long serialVersionUID = -6133384349503387606L;
    
    public void setFelixCmd (org.apache.felix.shell.Command felixCommand) {
        // Commands with any other name are ignored, so the field only ever holds a `scr` command;
        // a later `scr` command replaces an earlier one.
        if (felixCommand.getName().equals("scr")) {
            // The global tracing check comes first, so the string concatenation is skipped when
            // tracing is off.
            if (TraceComponent.isAnyTracingEnabled() && tc.isDebugEnabled()) {
                Tr.debug(tc, "Got it: " + felixCommand);
            }
            felixCmd = felixCommand;
        }
    }
    
    public void unsetFelixCmd (org.apache.felix.shell.Command felixCommand) {
        // Reference comparison, so removing a command other than the one held leaves the current
        // one in place.
        if (felixCommand == felixCmd) {
            felixCmd = null;
        }
    }
    
    public void _scr (CommandInterpreter ci) {
      // Consoles take turns, so one cannot repoint the shared wrapper during another's run.
      synchronized (ScrCommandWrapper.class) {
        // The first call wraps the first interpreter; later calls keep the same wrapper and only
        // swap its target.
        if (null == psw) {
         // If needed create a Print Stream wrapper to convert output
            psw = new PrintStreamWrapper(dummyStream, ci);
        } else {
            psw.ci = ci;
        }
        // Example: for console input `scr info 5`, nextArgument yields "info", then "5", then
        // null, giving the line "scr info 5".
        StringBuilder args = new StringBuilder();
        args.append ("scr");
        
        String arg;
        // nextArgument returns null once the arguments run out; with no arguments the line is just
        // "scr".
        while (null != (arg = ci.nextArgument())) 
            args.append(" " + arg);

        // The same wrapper serves as both out and err, so error text also goes to the calling
        // console.
        felixCmd.execute(args.toString(), psw, psw);
      }
   } 
    
    
    // Each usage line is tab-indented and ends with \r\n.
    public String getHelp()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("---SCR (Declarative Services) --- \r\n");
        sb.append("\tscr help [list]\r\n");
        sb.append("\tscr list [ <bundleId> ]\r\n");
        sb.append("\tscr info <componentId>\r\n");
        sb.append("\tscr enable <componentId>\r\n");
        sb.append("\tscr disable <componentId>\r\n");
        sb.append("\tscr config\r\n");
        
        return sb.toString();
    }

    
    
    //
    // Private PrintStream class forwarding output to an Eclipse CommandInterpreter
    //
    
    @TraceOptions(
        traceGroups={},
        traceGroup="",
        messageBundle="",
        traceExceptionThrow=false, 
        traceExceptionHandling=false)
    @TraceObjectField(fieldName="$$$tc$$$", fieldDesc="Lcom/ibm/websphere/ras/TraceComponent;")
    private static final class PrintStreamWrapper extends
                    PrintStream {
        // Read at call time by every overridden print and println, so whatever _scr last assigned
        // under the class lock receives the output.
        public CommandInterpreter ci = null;

        static final long serialVersionUID = -8138535111501355659L;

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        public PrintStreamWrapper(OutputStream out, CommandInterpreter cint) {
            // PrintStream needs an underlying stream; the overridden methods below do not write to
            // it.
            super(out);
            ci = cint;
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void print(String s) {
            // Passes the string straight to the interpreter, so print("x") becomes ci.print("x").
            ci.print(s);
        }
        
        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void println(String s) {
            // The interpreter adds the line ending, so none is appended here.
            ci.println(s);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void println() {
            ci.println();            
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void print(Object obj) {
            ci.print(obj);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void println(Object obj) {
            ci.println(obj);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void print(boolean b) {
            // Each primitive overload hands its value directly to ci instead of letting
            // PrintStream format it into the backing stream.
            ci.print(b);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void println(boolean b) {
            ci.println(b);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void print(char c) {
            ci.print(c);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void println(char c) {
            ci.println(c);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void print(char[] cbuf) {
            ci.print(cbuf);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void println(char[] cbuf) {
            ci.println(cbuf);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void print(int i) {
            ci.print(i);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void println(int i) {
            ci.println(i);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void print(double d) {
            ci.print(d);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void println(double d) {
            ci.println(d);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void print(float f) {
            ci.print(f);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void println(float f) {
            ci.println(f);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void print(long l) {
            ci.print(l);
        }

        @InjectedTrace(value="com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter")
        @Override
        public void println(long l) {
            ci.println(l);
        }
        
        private static final TraceComponent $$$tc$$$ = Tr.register(PrintStreamWrapper.class);

    }
    
    @SuppressWarnings("unused")
    private static final String HELP_CMD="help";
    @SuppressWarnings("unused")
    private static final String LIST_CMD="list";
    @SuppressWarnings("unused")
    private static final String INFO_CMD="info";
    @SuppressWarnings("unused")
    private static final String ENABLE_CMD="enable";
    @SuppressWarnings("unused")
    private static final String DISABLE_CMD="disable";
    @SuppressWarnings("unused")
    private static final String CONFIG_CMD="config";

}
