# Stand-in for the analyzer the command line runs from --analyzerDir (the real one is a separate
# program). Shared by technos/find_technos.pl and Analyse.pl: technologies by file extension,
# ignore rules, line counting.
package StubAnalyzer;
use strict;
use warnings;
use File::Find;
use File::Spec;
use POSIX qw(strftime);

our $VERSION = '1.0.0';

# Technologies in the order they are listed; a file may have several.
our @TECHNOS = qw(Java Python JavaScript C CPP SQL);
our %EXTENSIONS = (
    java => ['Java'], py => ['Python'], js => ['JavaScript'], mjs => ['JavaScript'], jsx => ['JavaScript'],
    c => ['C'], h => ['C', 'CPP'], cpp => ['CPP'], cc => ['CPP'], hpp => ['CPP'], sql => ['SQL'],
);
# Line comment and block comment markers per technology.
our %COMMENTS = (
    Java => ['//', '/*', '*/'], JavaScript => ['//', '/*', '*/'], C => ['//', '/*', '*/'],
    CPP => ['//', '/*', '*/'], Python => ['#', '"""', '"""'], SQL => ['--', '/*', '*/'],
);

# Reads "--name=value" and "--flag" options; the other arguments are returned in order.
sub parse_args {
    my (@args) = @_;
    my (%options, @rest);
    for my $arg (@args) {
        if ($arg =~ /^--([^=]+)=(.*)$/s) { $options{$1} = $2; }
        elsif ($arg =~ /^--(.+)$/) { $options{$1} = 1; }
        elsif ($arg ne '') { push @rest, $arg; }
    }
    return (\%options, @rest);
}

sub technos_of {
    my ($name) = @_;
    return () unless $name =~ /\.([^.\/]+)$/;
    return @{ $EXTENSIONS{lc $1} || [] };
}

# An --ignore entry names a directory or is a regular expression on file names.
sub ignored_name {
    my ($name, $ignore) = @_;
    for my $entry (grep { $_ ne '' } split /,/, ($ignore // '')) {
        return 1 if $name eq $entry;
        my $matches = eval { $name =~ /^(?:$entry)$/ };
        return 1 if $matches;
    }
    return 0;
}

sub ignored_path {
    my ($relative, $pattern) = @_;
    return 0 unless defined $pattern && $pattern ne '';
    return $relative =~ /$pattern/ ? 1 : 0;
}

# Files under the root, as paths relative to it, without the ignored ones.
sub walk {
    my ($root, $ignore, $ignore_path) = @_;
    my @files;
    find({ no_chdir => 1, wanted => sub {
        my $relative = File::Spec->abs2rel($File::Find::name, $root);
        return if $relative eq '.';
        my $name = (File::Spec->splitdir($File::Find::name))[-1];
        if (-d $File::Find::name) {
            $File::Find::prune = 1 if ignored_name($name, $ignore) || ignored_path($relative, $ignore_path);
            return;
        }
        return if ignored_name($name, $ignore) || ignored_path($relative, $ignore_path);
        push @files, $relative;
    } }, $root);
    return sort @files;
}

# Counts code, comment and blank lines of a file of the given technology.
sub count_lines {
    my ($path, $techno) = @_;
    my ($line_comment, $open, $close) = @{ $COMMENTS{$techno} || ['', '', ''] };
    my ($code, $comment, $blank, $in_block) = (0, 0, 0, 0);
    open my $in, '<', $path or die "Cannot read $path: $!\n";
    while (my $line = <$in>) {
        $line =~ s/^\s+|\s+$//g;
        if ($in_block) {
            $comment++;
            $in_block = 0 if index($line, $close) >= 0;
        } elsif ($line eq '') {
            $blank++;
        } elsif ($line_comment ne '' && index($line, $line_comment) == 0) {
            $comment++;
        } elsif ($open ne '' && index($line, $open) == 0) {
            $comment++;
            $in_block = 1 if index(substr($line, length $open), $close) < 0;
        } else {
            $code++;
        }
    }
    close $in;
    return ($code, $comment, $blank);
}

sub metadata_lines {
    return ("# version_highlight;$VERSION", '# start_date;' . strftime('%Y-%m-%d %H:%M:%S', localtime));
}

1;
