#!/bin/sh
# Builds the project, then runs the example in a JVM of its own:  ./run.sh <operation> public|private [arguments...]
dir=$(cd "$(dirname "$0")" && pwd) || exit 2
mvn -B -q -f "$dir/pom.xml" -DskipTests compile dependency:build-classpath -Dmdep.outputFile="$dir/target/classpath.txt" >&2 || exit 2
exec java -cp "$dir/target/classes:$(cat "$dir/target/classpath.txt")" org.eclipse.rse.examples.commonproperties.CommonPropertiesExample "$@"
