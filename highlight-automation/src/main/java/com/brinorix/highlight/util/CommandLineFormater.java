/*
 * Produces jopt-simple's built-in help text from only the option descriptors that have no name in
 * the hidden list, so hidden options are left out of the help.
 */
package com.brinorix.highlight.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import joptsimple.BuiltinHelpFormatter;
import joptsimple.OptionDescriptor;

/**
 * The parser's usual help, without the options it is told to hide.
 */
public class CommandLineFormater extends BuiltinHelpFormatter {
    private final List<String> hiddenOptions;

    public CommandLineFormater(int desiredOverallWidth, int desiredColumnSeparatorWidth, String[] hiddenOptions) {
        super(desiredOverallWidth, desiredColumnSeparatorWidth);
        this.hiddenOptions = Arrays.asList(hiddenOptions);
    }

    @Override
    public String format(Map<String, ? extends OptionDescriptor> options) {
        Map<String, OptionDescriptor> shown = new LinkedHashMap<>();
        options.forEach((name, descriptor) -> {
            // A descriptor with several names, e.g. -h and --help, is dropped when any one of them
            // is hidden; the LinkedHashMap keeps the given order.
            if (descriptor.options().stream().noneMatch(hiddenOptions::contains)) {
                shown.put(name, descriptor);
            }
        });
        return super.format(shown);
    }
}
