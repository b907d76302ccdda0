#!/usr/bin/perl
# registerfcm.pl - CGI that records the FCM token posted by MC IP Camera Viewer.
# Settings > push server URL, e.g.:
#   http://myserver/cgi-bin/registerfcm.pl?token={token}&id={id}&fcm={fcm}&version={version}
# The application POSTs these fields (plus mf, md = manufacturer, model),
# or the same fields with unregister=true to remove the device.
# Tokens are kept one per line in tokens.txt: id;token;version;manufacturer;model
use strict;
use warnings;

my $file = $ENV{REGISTERFCM_FILE} || '/var/lib/registerfcm/tokens.txt';
my $body = '';
read(STDIN, $body, $ENV{CONTENT_LENGTH} || 0);
my %p;
for (split /&/, $body) {
    my ($k, $v) = split /=/, $_, 2;
    next unless defined $v;
    $v =~ tr/+/ /;
    $v =~ s/%([0-9A-Fa-f]{2})/chr(hex($1))/ge;
    $v =~ s/[;\r\n]//g;
    $p{$k} = $v;
}
my ($id, $token) = ($p{id} // '', $p{token} // '');

sub reply { my ($status, $text) = @_; print "Status: $status\r\nContent-Type: text/plain\r\n\r\n$text\n"; exit; }
reply('400 Bad Request', 'ERROR missing id or token') if $id eq '' || $token eq '';
my @kept;
if (open(my $in, '<', $file)) {
    @kept = grep { !/^\Q$id\E;/ } <$in>;
    close($in);
}
push @kept, join(';', $id, $token, map { $p{$_} // '' } qw(version mf md)) . "\n" unless $p{unregister};
open(my $out, '>', $file) or reply('500 Internal Server Error', "ERROR $!");
print $out @kept;
close($out);
reply('200 OK', ($p{unregister} ? 'UNREGISTERED ' : 'REGISTERED ') . $id);
