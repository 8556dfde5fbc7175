#!/usr/bin/perl
# Stand-in for the analyzer's technology discovery. Usage:
#   find_technos.pl --print-technos
#   find_technos.pl <sourceDir> --output=<dir> --ignore=<names> --ignorePath=<regex> --export=csv
#                   [--technos=<list>] [--source-listing=<file>]
# Writes technoFound.csv (and PotentialTechnos.csv when --technos is given) in --output.
use strict;
use warnings;
use StubAnalyzer;

my ($options, $source) = StubAnalyzer::parse_args(@ARGV);
if ($options->{'print-technos'}) {
    print "$_\n" for @StubAnalyzer::TECHNOS;
    exit 0;
}
die "Source directory missing or not a directory\n" unless defined $source && -d $source;
my $output = $options->{output} or die "--output is required\n";
die "Output directory $output does not exist\n" unless -d $output;

my %wanted = map { $_ => 1 } grep { $_ ne '' } split /,/, ($options->{technos} // '');
my @files = StubAnalyzer::walk($source, $options->{ignore}, $options->{ignorePath});

my $header = "Directory;File name;Technos\n";
open my $found, '>:encoding(UTF-8)', "$output/technoFound.csv" or die "$output/technoFound.csv: $!\n";
print $found $header;
for my $file (@files) {
    my @technos = StubAnalyzer::technos_of($file);
    next unless @technos;
    next if %wanted && !grep { $wanted{$_} } @technos;
    my ($directory, $name) = $file =~ m{^(?:(.*)/)?([^/]+)$};
    print $found join(';', $directory // '', $name, join(',', @technos)), "\n";
}
close $found;

if (%wanted) {
    # Discovery by extension finds no potential technology beyond the ones above.
    open my $potential, '>:encoding(UTF-8)', "$output/PotentialTechnos.csv" or die "$output/PotentialTechnos.csv: $!\n";
    print $potential $header;
    close $potential;
}

if (defined $options->{'source-listing'} && $options->{'source-listing'} ne '') {
    open my $listing, '>', $options->{'source-listing'} or die "$options->{'source-listing'}: $!\n";
    print $listing "$_\n" for @files;
    close $listing;
}
exit 0;
