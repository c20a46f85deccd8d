#!/usr/bin/env bash
# Starts (start) or stops (stop) the Elasticsearch 2.4.6 server the project runs against, on 127.0.0.1
# (HTTP 9200, transport 9300), and installs the index template every index gets.
# ES_HOME (default .es/ in the project, kept out of git) holds its data and log; ES_CLUSTER names the cluster.
set -euo pipefail
cd "$(dirname "$0")/.."
ES_HOME="${ES_HOME:-$PWD/.es}"
ES_CLUSTER="${ES_CLUSTER:-simlawcase}"
ES_URL="http://127.0.0.1:9200"

case "${1:-start}" in
start)
    if ! curl -sf "$ES_URL" >/dev/null; then
        mkdir -p "$ES_HOME/config"
        cp src/main/resources/es/logging.yml "$ES_HOME/config/"
        # the Groovy scripting module (Maven Central's zip) for the case-level weighting script of SimSearchAlg;
        # what its policy grants in sun.reflect is granted too under that package's name since Java 9
        groovy="$ES_HOME/modules/lang-groovy"
        if [ ! -f "$groovy/plugin-descriptor.properties" ]; then
            mvn -q -B dependency:unpack -Dartifact=org.elasticsearch.module:lang-groovy:2.4.6:zip \
                -Dmdep.overWriteReleases=true -DoutputDirectory="$groovy"
            sed -i '/sun\.reflect/{p;s/sun\.reflect/jdk.internal.reflect/}' "$groovy/plugin-security.policy"
        fi
        # the server's own jars: the project's runtime class path less the project's other libraries
        mvn -q -B dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile="$ES_HOME/classpath" \
            -DexcludeArtifactIds=fastjson,aho-corasick-double-array-trie,commons-lang3,slf4j-api,slf4j-simple,mysql-connector-j,protobuf-java
        nohup java -Xms512m -Xmx1g -Des.insecure.allow.root=true -Des.path.home="$ES_HOME" \
            -Des.network.host=127.0.0.1 -Des.cluster.name="$ES_CLUSTER" -Des.script.inline=true \
            -cp "$(cat "$ES_HOME/classpath")" org.elasticsearch.bootstrap.Elasticsearch start \
            >"$ES_HOME/elasticsearch.log" 2>&1 &
        echo $! >"$ES_HOME/elasticsearch.pid"
        for _ in $(seq 1 120); do
            curl -sf "$ES_URL" >/dev/null && break
            kill -0 "$(cat "$ES_HOME/elasticsearch.pid")" || { cat "$ES_HOME/elasticsearch.log"; exit 1; }
            sleep 1
        done
    fi
    curl -sf "$ES_URL/_cluster/health?wait_for_status=yellow&timeout=60s" >/dev/null
    curl -sf -XPUT "$ES_URL/_template/simlawcase" --data-binary @src/main/resources/es/index-template.json
    echo
    ;;
stop)
    if [ -f "$ES_HOME/elasticsearch.pid" ]; then
        kill "$(cat "$ES_HOME/elasticsearch.pid")" 2>/dev/null || true
        rm -f "$ES_HOME/elasticsearch.pid"
    fi
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
