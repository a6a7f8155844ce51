#!/usr/bin/env bash
# Packages src/main/res with Debian's aapt into target/resources.ap_ (the resource package that
# Robolectric loads) and fails when an id of aapt's R differs from the one in R.java: each
# resource that res/ defines must be pinned in res/values/public.xml to its R.java id.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/aapt
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res \
	-I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J target/aapt
ids() {
	awk '/final class [a-z]+/ { t = $0; sub(/.*final class /, "", t); sub(/[^a-z].*/, "", t) }
		/static final int [A-Za-z0-9_]+ *=/ { l = $0; sub(/.*static final int /, "", l); gsub(/[ ;]/, "", l)
			split(l, a, "="); v = a[2]; if (v !~ /^0x/) v = sprintf("0x%08x", v); print t "/" a[1] " " v }' "$1" | sort
}
diff=$(comm -23 <(ids target/aapt/R.java) <(ids src/main/java/com/Zalveren/Tiao58/R.java))
if [ -n "$diff" ]; then
	echo "Resource ids that differ from R.java (pin them in res/values/public.xml):"
	echo "$diff"
	exit 1
fi
