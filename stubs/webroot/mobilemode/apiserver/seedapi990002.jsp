<%-- Seed mobile-mode gateway API server file (stand-in data; module export seed). --%>
<%@ page contentType="application/json; charset=UTF-8" %>{"status":true,"city":"<%= request.getParameter("city") %>","weather":"sunny"}
