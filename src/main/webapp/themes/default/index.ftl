<html>
<head><title>Default theme</title></head>
<body>
<h1>Default theme</h1>
<p>System: ${var("$RU.SYS_CODE")!"-"}</p>
<p>Database time: ${var("$RU.CUR_TIME")!"-"}</p>
<p>User: ${var("$RU.CUR_USER")!"-"}</p>
<p>GUID: ${var("$RU.GUID")}</p>
<p>Database: <#list var("$QUERY.DB_NAME")![] as row>${row.db_name}</#list></p>
<p>Greeting: <#list var("$QUERY.GREETING")![] as row>${row.greeting!"-"}</#list></p>
</body>
</html>
