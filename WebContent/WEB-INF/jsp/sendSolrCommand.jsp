<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Send Solr command</title></head>
<body>
<h1>Send Solr command</h1>
<form method="post" action="<%= request.getContextPath() %>/sendSolrCommand.htm">
  <input type="text" name="command" size="60"/>
  <input type="submit" value="Send"/>
</form>
</body>
</html>
