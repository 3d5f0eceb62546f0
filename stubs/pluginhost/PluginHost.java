package pluginhost;

import com.quanerio.edugen.server.kernel.plugin.EdugenPlugin;

/**
 * Stand-in for the native browser plug-in that hosts EdugenPlugin: it calls main once with the
 * "-name value" flags (e.g. -workdir work/), then connection(url) for each other argument, and
 * prints the bytes it gets (status line, headers, body) after a line "--- URL (N bytes)".
 * Usage: PluginHost -workdir DIR [-name value]... URL...
 */
public class PluginHost {
    public static void main(String[] args) throws Exception {
        EdugenPlugin.main(args);
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-")) {
                i++;
                continue;
            }
            byte[] b = EdugenPlugin.connection(args[i]);
            System.out.println("--- " + args[i] + " (" + b.length + " bytes)");
            System.out.write(b);
            System.out.println();
            System.out.flush();
        }
        System.exit(0);
    }
}
