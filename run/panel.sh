#!/bin/sh
# Starts the panel from this folder: QtInitializer shows the splash, then Start runs the bundles of bundles.list.
cd "$(dirname "$0")" || exit 1
exec java $JAVA_OPTS -cp "lib/*:bundles/017_qtjactivator.jar" com.zennotec.cp.impl.gui.qtjactivator.QtInitializer "$@"
