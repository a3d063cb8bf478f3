#!/usr/bin/env bash
# Android resource step for a Maven build without the Android Gradle plugin.
#  1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath),
#     and puts their classes.jar / libs/*.jar contents into target/classes (main AARs)
#     or target/test-classes (test-only AARs), since Maven puts no .aar on a class path;
#  2. normalises the AARs' res/ so that aapt1 can link them against framework-res.apk (API 29);
#  3. runs aapt1 once over app + library resources: one resource APK (target/aar/resources.ap_,
#     for Robolectric), the app's R.java and the full symbol table target/aar/R.txt;
#  4. writes R.java for every library package from the symbols its AAR's R.txt lists, with the
#     ids of that same link (what AGP does; far smaller than aapt's --extra-packages output).
# Skips all of it when nothing changed since the last run (target/aar/.stamp).
# usage: aar-prepare.sh <basedir> <target> <aapt> <framework-res.apk>
set -euo pipefail
basedir=$1 target=$2 aapt=$3 framework=$4
work=$target/aar; gen=$target/generated-sources/aapt
apk=$work/resources.ap_ stamp=$work/.stamp
# API level of the framework we link against (29 for Debian 12's framework-res.apk)
api=$("$aapt" dump badging "$framework" 2>/dev/null | sed -n "s/^package: name='android' versionCode='\([0-9]*\)'.*/\1/p")
api=${api:-29}

IFS=: read -r -a main_aars < "$work/main.txt" || true
IFS=: read -r -a all_aars < "$work/test.txt" || true

# Nothing changed since the last run: keep the outputs (the class dirs survive unless 'clean').
if [ -f "$stamp" ] && [ -f "$target/classes/.aar-unpacked" ] && [ -z "$(find "$basedir/src/main/res" \
    "$basedir/src/main/AndroidManifest.xml" "$work/main.txt" "$work/test.txt" "$0" -newer "$stamp" -print -quit)" ]; then
  exit 0
fi

rm -rf "$work/unpacked" "$gen"
mkdir -p "$work/unpacked" "$gen" "$target/classes" "$target/test-classes"

unpack() { # <aar> <dir> <classes-out>
  unzip -q -o "$1" -d "$2"
  for jar in "$2"/classes.jar "$2"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$3"
  done
  return 0
}

normalise() { # <res dir>: make AAPT2-era library resources acceptable to aapt1 + API 29
  local res=$1 q
  for q in "$res"/*-v[0-9]*; do # drop resource dirs qualified for a newer API (system colours, lStar ...)
    if [ -d "$q" ] && [ "${q##*-v}" -gt "$api" ]; then rm -rf "$q"; fi
  done
  find "$res" -path '*/values*/*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p*\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' \
    -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' {} +
  # forward @id/ references in layouts: aapt1 wants @+id/
  find "$res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  if grep -q '<macro ' "$res"/values/values.xml 2>/dev/null; then # inline aapt2 <macro>s (material >= 1.7)
    perl -0777 -e '
      my %m; my @f = @ARGV;
      for (@f) { open my $h, "<", $_ or die; my $t = <$h>; $m{$1} = $2 while $t =~ m{<macro name="([^"]+)">([^<]*)</macro>}g; }
      for (@f) { open my $h, "<", $_ or die; my $t = <$h>; close $h; my $o = $t;
        $t =~ s{[ \t]*<macro name="[^"]+">[^<]*</macro>\n?}{}g;
        1 while $t =~ s{\@macro/(\w+)}{$m{$1} // die "unknown macro $1"}ge;
        if ($t ne $o) { open my $w, ">", $_ or die; print $w $t; close $w } }' \
      $(grep -rl -e '@macro/' -e '<macro ' "$res")
  fi
}

res_args=() libs=()
for aar in "${main_aars[@]}"; do
  dir=$work/unpacked/$(basename "$aar" .aar)
  unpack "$aar" "$dir" "$target/classes"
  case "$aar" in */com/android/support/*) continue ;; esac # pre-AndroidX support libraries: classes only
  if [ -d "$dir/res" ]; then normalise "$dir/res"; res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    libs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)=$dir/R.txt")
  fi
done
for aar in "${all_aars[@]}"; do # test-only AARs (androidx.test:monitor, work-testing ...)
  case " ${main_aars[*]} " in *" $aar "*) continue ;; esac
  unpack "$aar" "$work/unpacked/test-$(basename "$aar" .aar)" "$target/test-classes"
done

assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")
# -S order = precedence (first wins): app, then AARs in pom order (dependents before dependencies)
"$aapt" package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" -S "$basedir/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" --output-text-symbols "$work" -F "$apk"

# R classes of the libraries: the symbols each AAR's R.txt lists, with this link's ids (target/aar/R.txt)
perl -e '
  my ($all, $gen, @libs) = @ARGV; my (%val, %syms, $missing);
  open my $h, "<", $all or die "$all: $!";
  while (<$h>) { chomp; my ($jt, $t, $n, $v) = split / /, $_, 4; $val{"$t $n"} = [$jt, $v]; }
  for (@libs) { my ($pkg, $rtxt) = split /=/, $_, 2; open my $r, "<", $rtxt or die;
    while (<$r>) { my (undef, $t, $n) = split / /; $syms{$pkg}{"$t $n"} = 1; } }
  for my $pkg (sort keys %syms) {
    my %by; for (keys %{$syms{$pkg}}) { my ($t, $n) = split / /; if ($val{$_}) { $by{$t}{$n} = $val{$_} } else { $missing++ } }
    (my $dir = "$gen/$pkg") =~ s{\.}{/}g; system("mkdir", "-p", $dir) == 0 or die;
    open my $o, ">", "$dir/R.java" or die; print $o "package $pkg;\n\npublic final class R {\n";
    for my $t (sort keys %by) { print $o "  public static final class $t {\n";
      printf $o "    public static final %s %s = %s;\n", $by{$t}{$_}[0], $_, $by{$t}{$_}[1] for sort keys %{$by{$t}};
      print $o "  }\n"; }
    print $o "}\n"; close $o; }
  print STDERR "aar-prepare: $missing library R symbols have no resource after normalisation\n" if $missing;
' "$work/R.txt" "$gen" "${libs[@]}"

touch "$stamp" "$target/classes/.aar-unpacked"
