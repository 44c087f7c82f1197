#!/bin/sh
# Makes plain Maven able to build against AARs, then runs aapt. Rerun after changing dependencies, res/ or `mvn clean`.
# 1. Collect the dependency graph (test scope). AndroidX/Firebase POMs name deps <type>aar</type> (never on a Maven
#    class path) and pin [v] ranges that clash: patch both out of the local repo's POMs. Maven keeps the nearest version,
#    Gradle the highest (and AndroidX aligns its groups via <dependencyManagement> constraints in its POMs): pin the
#    highest asked-for versions through the generated BOM com.brarono:app-pins:1 that pom.xml imports. Repeat until stable.
# 2. Fetch each AAR of the graph; its classes.jar becomes the same coordinates' .jar; unpack res/, R.txt, manifest.
# 3. aapt (v1, Debian framework-res = API 29) builds target/app.ap_ and the libraries' R classes into target/gen.
set -e
cd "$(dirname "$0")"
mvn() { command mvn -B -q -Dstyle.color=never "$@"; }
DEP=org.apache.maven.plugins:maven-dependency-plugin:3.8.1
GAV='[a-zA-Z0-9._-]+:[a-zA-Z0-9._-]+:jar:[^:]+'
bom() { echo '<project><modelVersion>4.0.0</modelVersion><groupId>com.brarono</groupId><artifactId>app-pins</artifactId><version>1</version><packaging>pom</packaging><dependencyManagement><dependencies>'
  awk '{split($1,a,":"); print "<dependency><groupId>"a[1]"</groupId><artifactId>"a[2]"</artifactId><version>"$2"</version></dependency>"}' $1
  echo '</dependencies></dependencyManagement></project>'; }
mkdir -p target; : >target/highest.txt; bom target/highest.txt >target/pins.pom
REPO=$(mvn -f target/pins.pom help:evaluate -Dexpression=settings.localRepository -DforceStdout | sed 's/\x1b\[[0-9;]*m//g')
PINS=$REPO/com/brarono/app-pins/1/app-pins-1.pom
mkdir -p "${PINS%/*}"; [ -f "$PINS" ] || cp target/pins.pom "$PINS"
for i in $(seq 20) fail; do
  [ $i = fail ] && { cat target/tree.log; echo "dependency graph did not settle"; exit 1; }
  grep -rlE --include='*.pom' '<type>aar</type>|<version>\[' "$REPO" |
    xargs -r sed -i -e '/<type>aar<\/type>/d' -e 's/<version>\[\([^],]*\)\]</<version>\1</'
  command mvn -B $DEP:tree -DoutputFile=target/tree.txt >target/tree.log 2>&1 || continue
  grep -q ':aar:' target/tree.txt && continue   # POMs fetched in this round get patched in the next
  mvn $DEP:tree -Dverbose -DoutputFile=target/verbose.txt
  { cat target/highest.txt
    grep -oE "$GAV:[a-z]+( - [^)]*)?" target/verbose.txt | sed -E 's/:jar:([^:]+):[a-z]+/ \1/; s/ - (version managed from |omitted for conflict with )?|;/ /g'
    grep -oE "androidx[^ ]*:jar:[^:]+" target/tree.txt | awk -F: '{gsub(/\./,"/",$1); print "'"$REPO"'/"$1"/"$2"/"$4"/"$2"-"$4".pom"}' |
      xargs cat 2>/dev/null | awk '/<dependencyManagement>/{m=1} /<\/dependencyManagement>/{m=0} m && /<(groupId|artifactId|version)>/ {
        t=$0; gsub(/^ *<[a-zA-Z]+>|<.*$/,"",t)} m && /<groupId>/{g=t} m && /<artifactId>/{a=t} m && /<version>/{print g":"a, t}'
  } | awk '{for (i=2;i<=NF;i++) if ($i ~ /^[0-9]/) print $1, $i}' | grep -v empty-to-avoid | sort -k1,1 -k2,2V |
    awk '{hi[$1]=$2} END{for (k in hi) print k, hi[k]}' | sort >target/highest.new
  mv target/highest.new target/highest.txt; bom target/highest.txt >target/pins.pom
  cmp -s target/pins.pom "$PINS" && break
  cp target/pins.pom "$PINS"
done
echo "dependencies settled in $i rounds"; grep 'WARN.*POM for' target/tree.log || true
grep -oE "$GAV" target/tree.txt | awk -F: '{print $1, $2, $4}' | sort -u | while read g a v; do
  d=$REPO/$(echo $g | tr . /)/$a/$v; if grep -qs '<packaging>aar</packaging>' $d/$a-$v.pom; then echo $g $a $v $d; fi; done >target/aars.txt
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
  awk '{print "<dependency><groupId>"$1"</groupId><artifactId>"$2"</artifactId><version>"$3"</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"}' target/aars.txt
  echo '</dependencies></project>'; } >target/aars.pom
mvn -f target/aars.pom $DEP:resolve
rm -rf target/aar target/gen; mkdir -p target/aar target/gen
while read g a v d; do  # KMP root modules ship no classes.jar: give them an empty jar
  unzip -p $d/$a-$v.aar classes.jar >$d/$a-$v.jar 2>/dev/null || { printf 'PK\005\006'; head -c 18 /dev/zero; } >$d/$a-$v.jar
  unzip -qo $d/$a-$v.aar 'res/*' R.txt AndroidManifest.xml -d target/aar/$g.$a 2>/dev/null || true
done <target/aars.txt
echo "$(wc -l <target/aars.txt) AARs"
# aapt v1 cannot read the short <id name=".."/> form, nor android:lStar (API 31, newer than framework-res)
sed -i -e 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|' -e '/<attr name="android:lStar"\/>/d' target/aar/*/res/values*/*.xml
S=; P=; for d in target/aar/*; do
  [ -d $d/res ] && S="$S -S $d/res"; [ -s $d/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/app.ap_
rm target/gen/com/brarono/app/R.java   # the app's R is hand-written; res/values/public.xml pins its ids
