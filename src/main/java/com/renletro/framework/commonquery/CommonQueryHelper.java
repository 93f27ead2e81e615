/*
 * Runs a query stored by id in an XML query file. The file is opened through the context's
 * QueryConfig and parsed with DOM. The first query element whose id matches supplies the SQL. Each
 * #{name} is turned into a ? bound to params' value for name, and QueryRunner returns the rows.
 */
package com.renletro.framework.commonquery;

import java.io.InputStream;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.renletro.foundation.dbutil.QueryRunner;
import com.renletro.foundation.dbutil.ResultSetHandler;

/**
 * 通用查询: runs a named query of a query file, for example
 * <pre>
 * &lt;querys&gt;
 *   &lt;query id="GREETING"&gt;SELECT 'Hello, ' || #{name} AS greeting&lt;/query&gt;
 * &lt;/querys&gt;
 * </pre>
 * Each #{name} is sent as a statement parameter with the value of name in the parameters.
 */
public final class CommonQueryHelper {

    /**
     * Only word characters count as a name, so a placeholder such as #{a.b} is not matched and
     * stays in the SQL as text.
     */
    private static final Pattern PARAM = Pattern.compile("#\\{(\\w+)\\}");

    /**
     * Each row as a map from column label to value, in column order.
     */
    private static final ResultSetHandler ROWS = rs -> {
        List rows = new ArrayList();
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            Map row = new LinkedHashMap();
            // Column labels, not names, are the keys, so an AS alias names the entry. When two
            // columns share a label, the later column's value is kept.
            for (int i = 1; i <= md.getColumnCount(); i++) {
                row.put(md.getColumnLabel(i), rs.getObject(i));
            }
            rows.add(row);
        }
        return rows;
    };

    private CommonQueryHelper() {
    }

    /**
     * @return the rows (a List of Maps) of query queryId in file
     */
    public static Object executeQuery(String file, String queryId, Map params, QueryContext context) throws Exception {
        String sql = null;
        try (InputStream in = context.getConfig().open(file)) {
            NodeList queries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("query");
            // The loop stops at the first match, so a later query with the same id is ignored.
            for (int i = 0; i < queries.getLength() && sql == null; i++) {
                Element query = (Element) queries.item(i);
                if (queryId.equals(query.getAttribute("id"))) {
                    sql = query.getTextContent();
                }
            }
        }
        if (sql == null) {
            throw new IllegalArgumentException("查询 [" + queryId + "] 不在 " + file + " 中");
        }
        List values = new ArrayList();
        Matcher m = PARAM.matcher(sql);
        while (m.find()) {
            // One value is added per occurrence, in order, so #{name} used twice is bound twice. A
            // name missing from params binds null.
            values.add(params.get(m.group(1)));
        }
        // replaceAll resets the same matcher and replaces exactly the occurrences the loop
        // counted, so placeholders and values stay aligned.
        return QueryRunner.queryResultSet(m.replaceAll("?"), ROWS, values.toArray());
    }
}
