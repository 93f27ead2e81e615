<html>
<head><title>Blue theme</title></head>
<body style="background: #cce">
<h1>Blue theme</h1>
<p>System: ${var("$RU.SYS_CODE")!"-"}</p>
</body>
</html>
