#!/bin/sh
# Starts the panel from this folder: QtInitializer shows the splash, then Start runs the bundles of bundles.list.
# The JNI stand-ins (stubs/native) are found through java.library.path.
cd "$(dirname "$0")" || exit 1
exec java -Djava.library.path=../stubs/native/target/lib $JAVA_OPTS -cp "lib/org.apache.felix.framework.jar:lib/*:bundles/017_qtjactivator.jar" com.zennotec.cp.impl.gui.qtjactivator.QtInitializer "$@"
