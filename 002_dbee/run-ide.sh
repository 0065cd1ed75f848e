#!/bin/bash
# blancoDb Eclipse Edition を入れた Eclipse IDE (ワークベンチ) を $DISPLAY に起動する.
# 使い方: bash 002_dbee/run-ide.sh <ワークスペースのフォルダ>  (先に ./mvnw -B verify でビルドしておく)
# ビルドが Maven Central から取得したバンドル (target/ide-bundles) で target/ide を組み立てる.
set -e
[ $# -eq 1 ] || { echo "usage: bash $0 <workspace>" >&2; exit 2; }
dir=$(cd "$(dirname "$0")" && pwd)
home=$dir/target/ide
rm -rf "$home"
mkdir -p "$home/plugins/blanco.plugin.dbee" "$home/configuration"
# プラグインはディレクトリで置く (テンプレートを getPluginRoot() からファイルとして読むため).
unzip -q -d "$home/plugins/blanco.plugin.dbee" "$dir"/target/blanco.plugin.dbee-*.jar
bundles="reference:file:$home/plugins/blanco.plugin.dbee/"
for jar in "$dir"/target/ide-bundles/*.jar; do
	mf=$(unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed ':a;N;$!ba;s/\n //g')
	bsn=$(sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p' <<< "$mf")
	[ -n "$bsn" ] || continue
	to=$home/plugins/${bsn}_$(sed -n 's/^Bundle-Version: *//p' <<< "$mf").jar
	cp "$jar" "$to"
	case $bsn in
	org.eclipse.osgi|org.eclipse.equinox.launcher) continue ;;
	org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) to=$to@2:start ;;
	org.eclipse.core.runtime) to=$to@start ;;
	esac
	bundles=$bundles,reference:file:$to
done
cat > "$home/configuration/config.ini" <<END
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
END
exec java -jar "$home"/plugins/org.eclipse.equinox.launcher_*.jar -consoleLog -data "$1"
