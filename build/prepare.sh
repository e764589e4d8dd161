#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, after the AARs and the apklib were copied to target/aar:
# unzips each AAR's classes onto the class path, takes CirclePageIndicator from the apklib and runs
# Debian's aapt to write R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/generated-sources/vpi/com/viewpagerindicator $T/lib-res

for aar in $T/aar/*.aar; do
	case "$(basename "$aar")" in
		androidx.test.*) dest=$T/test-classes ;;
		*) dest=$T/classes ;;
	esac
	unzip -qo -d $T/aar-tmp "$aar" classes.jar 2>/dev/null || continue
	unzip -qo -d $dest $T/aar-tmp/classes.jar
	rm -rf $T/aar-tmp $dest/META-INF
done

# com.viewpagerindicator: CirclePageIndicator and its interface, and the library's res
rm -rf $T/lib-res/vpi $T/lib-res/dm7
unzip -qo -d $T/lib-res/vpi $T/aar/com.viewpagerindicator.library-*.apklib 'res/*'
unzip -qo -j -d $T/generated-sources/vpi/com/viewpagerindicator $T/aar/com.viewpagerindicator.library-*.apklib \
	src/com/viewpagerindicator/CirclePageIndicator.java src/com/viewpagerindicator/PageIndicator.java
# me.dm7.barcodescanner core: its res (its R classes are in src/main/java)
unzip -qo -d $T/lib-res/dm7 $T/aar/me.dm7.barcodescanner.core-*.aar 'res/*'

aapt package -f -m --auto-add-overlay --extra-packages com.viewpagerindicator \
	-J $T/generated-sources/r -M src/main/AndroidManifest.xml \
	-S src/main/res -S $T/lib-res/vpi/res -S $T/lib-res/dm7/res -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
