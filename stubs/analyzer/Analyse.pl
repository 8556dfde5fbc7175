#!/usr/bin/perl
# Stand-in for the analyzer's per-technology analysis. Reads the files of --file-list (relative to
# --dir-source), counts their lines and writes <--o> in --dir-output, plus <techno>.framework.csv
# with the modules the files import when --frameworks is given.
use strict;
use warnings;
use StubAnalyzer;

my ($options) = StubAnalyzer::parse_args(@ARGV);
my $techno = $options->{language} or die "--language is required\n";
my $source = $options->{'dir-source'} or die "--dir-source is required\n";
my $output = $options->{'dir-output'} or die "--dir-output is required\n";
my $list = $options->{'file-list'} or die "--file-list is required\n";
my $result = $options->{o} // "$techno.csv";
die "Output directory $output does not exist\n" unless -d $output;

my %imports = (
    Java => qr/^\s*import\s+(?:static\s+)?([\w.]+?)(?:\.\*|\.\w+)?\s*;/,
    Python => qr/^\s*(?:from\s+([\w.]+)\s+import|import\s+([\w.]+))/,
    JavaScript => qr/(?:require\(\s*['"]([^'"]+)['"]|from\s+['"]([^'"]+)['"])/,
    C => qr/^\s*#\s*include\s*<([^>]+)>/,
    CPP => qr/^\s*#\s*include\s*<([^>]+)>/,
);

open my $in, '<', $list or die "$list: $!\n";
chomp(my @files = grep { /\S/ } <$in>);
close $in;

my (@rows, %modules);
for my $file (@files) {
    my $name = (split m{/}, $file)[-1];
    next if StubAnalyzer::ignored_name($name, $options->{ignore})
        || StubAnalyzer::ignored_path($file, $options->{ignorePaths});
    my $path = $file =~ m{^/} ? $file : "$source/$file";
    my ($code, $comment, $blank) = StubAnalyzer::count_lines($path, $techno);
    push @rows, join(';', $file, $code, $comment, $blank);
    next unless $imports{$techno};
    open my $source_file, '<', $path or die "$path: $!\n";
    while (my $line = <$source_file>) {
        if ($line =~ $imports{$techno}) {
            my $module = defined $1 ? $1 : $2;
            $modules{$module}++ if defined $module;
        }
    }
    close $source_file;
}

open my $out, '>', "$output/$result" or die "$output/$result: $!\n";
print $out "$_\n" for StubAnalyzer::metadata_lines();
if (@rows) {
    print $out "File;Code lines;Comment lines;Blank lines\n";
    print $out "$_\n" for @rows;
}
close $out;

if ($options->{frameworks}) {
    open my $frameworks, '>', "$output/$techno.framework.csv" or die "$output/$techno.framework.csv: $!\n";
    print $frameworks "$_\n" for StubAnalyzer::metadata_lines();
    print $frameworks "Framework;Techno;Files\n";
    print $frameworks join(';', $_, $techno, $modules{$_}), "\n" for sort keys %modules;
    close $frameworks;
}
exit 0;
