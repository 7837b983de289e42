# Build step run by Maven (generate-sources): unpacks the AARs, builds the resource table and the
# library R classes with Debian's aapt, and generates Java from src/main/aidl with Debian's aidl.
set -e
T=$1; B=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p $T/classes $T/generated-sources/r $T/generated-sources/aidl $T/test-classes/com/android/tools
for f in $T/aar-files/*.aar; do
  n=$(basename $f .aar); rm -rf $T/aar/$n; mkdir -p $T/aar/$n; unzip -qo $f -d $T/aar/$n
  [ -f $T/aar/$n/classes.jar ] && unzip -qo $T/aar/$n/classes.jar -d $T/classes -x 'META-INF/*'
done
S=""; EP=""
for d in $T/aar/*/; do
  [ -d $d/res ] && S="$S -S $d/res" && EP="$EP:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
# the app's own R classes are the first commit's; aapt writes R only for the libraries
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m -M $B/src/main/AndroidManifest.xml -S $B/src/main/res $S --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/generated-sources/r \
  --custom-package androidx.fragment.ktx.unused --extra-packages ${EP#:}:com.ralvenex.uniteascomlogger
rm -rf $T/generated-sources/r/androidx/fragment/ktx
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.ralvenex.unite.axess\n' \
  $T/resources.ap_ $B/src/main/AndroidManifest.xml > $T/test-classes/com/android/tools/test_config.properties
if [ -d $B/src/main/aidl ]; then
  find $B/src/main/aidl -name '*.aidl' | while read f; do
    grep -q '^ *parcelable ' $f || aidl --lang=java -p$B/src/main/aidl/preprocessed -I$B/src/main/aidl -o$T/generated-sources/aidl $f
  done
fi
