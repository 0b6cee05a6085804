/*
 * Stand-in for AutoApps' helper library, which no registry serves, written from this app's calls:
 * each call sends a broadcast to the AutoApps app carrying the command or the commands to register.
 */
package com.joaomgcd.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class AutoAppsThirdParty {

    public static final String AUTOAPPS_PACKAGE = "com.joaomgcd.autoappshub";
    public static final String ACTION_COMMAND = "com.joaomgcd.autoapps.COMMAND";
    public static final String ACTION_REGISTER_COMMANDS = "com.joaomgcd.autoapps.REGISTER_COMMANDS";

    public static class RegisteredCommand {
        private final String name;
        private final String command;
        private final String[] variables;

        public RegisteredCommand(String name, String command, String[] variables) {
            this.name = name;
            this.command = command;
            this.variables = variables;
        }
    }

    /** Registers the commands, each with its name and the variables it fills, under this app. */
    public static void registerCommands(Context context, RegisteredCommand... commands) {
        String[] names = new String[commands.length];
        String[] prefixes = new String[commands.length];
        String[] variables = new String[commands.length];
        for (int i = 0; i < commands.length; i++) {
            names[i] = commands[i].name;
            prefixes[i] = commands[i].command;
            variables[i] = TextUtils.join(",", commands[i].variables);
        }
        Intent register = new Intent(ACTION_REGISTER_COMMANDS).setPackage(AUTOAPPS_PACKAGE);
        register.putExtra("sender", context.getPackageName());
        register.putExtra("names", names);
        register.putExtra("commands", prefixes);
        register.putExtra("variables", variables);
        context.sendBroadcast(register);
    }

    /** Sends one command, such as "navigationcommand=:=home". */
    public static void sendCommand(Context context, String command) {
        Intent send = new Intent(ACTION_COMMAND).setPackage(AUTOAPPS_PACKAGE);
        send.putExtra("sender", context.getPackageName());
        send.putExtra("command", command);
        context.sendBroadcast(send);
    }

    private AutoAppsThirdParty() {
    }
}
