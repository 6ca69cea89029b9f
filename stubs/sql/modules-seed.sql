-- Seed rows for the OA host's module tables (stand-in; the host is not available): one object of each module type
-- that ecode exports and imports (com.module.*). Fixed ids in the 990000 range (uuids 'seed...') so they clash with
-- nothing the code or the tests create. Safe to load again (INSERT IGNORE).

-- ---------------------------------------------------------------- workflow form (workflowChart): bill 990001
INSERT IGNORE INTO htmllabelindex (id, indexdesc) VALUES (990001, '种子报销单'), (990002, '事由'), (990003, '类别'), (990004, '金额');
INSERT IGNORE INTO htmllabelinfo (indexid, labelname, languageid) VALUES
  (990001, '种子报销单', 7), (990001, 'Seed expense form', 8), (990002, '事由', 7), (990002, 'Reason', 8),
  (990003, '类别', 7), (990003, 'Kind', 8), (990004, '金额', 7), (990004, 'Amount', 8);
INSERT IGNORE INTO workflow_bill (id, uuid, namelabel, tablename, detailkeyfield, formdes, subcompanyid, dsporder) VALUES
  (990001, 'seedbill990001', 990001, 'formtable_main_990001', 'mainid', 'seed form for module export', 1, 1);
INSERT IGNORE INTO workflow_billdetailtable (id, uuid, billid, tablename, title, orderid) VALUES
  (990001, 'seeddt990001', 990001, 'formtable_main_990001_dt1', 'lines', 1);
INSERT IGNORE INTO workflow_billfield (id, uuid, billid, fieldname, fieldlabel, fielddbtype, fieldhtmltype, type, viewtype, detailtable, dsporder) VALUES
  (990001, 'seedfld990001', 990001, 'reason', 990002, 'varchar(200)', '1', 1, 0, NULL, 1),
  (990002, 'seedfld990002', 990001, 'kind', 990003, 'int', '5', 1, 0, NULL, 2),
  (990003, 'seedfld990003', 990001, 'amount', 990004, 'decimal(15,2)', '1', 3, 1, 'formtable_main_990001_dt1', 3);
INSERT IGNORE INTO workflow_selectitem (id, uuid, fieldid, isbill, selectvalue, selectname, listorder, isdefault, cancel) VALUES
  (990001, 'seedsel990001', 990002, 1, 0, 'travel', 1, 'y', '0'),
  (990002, 'seedsel990002', 990002, 1, 1, 'office', 2, 'n', '0');
INSERT IGNORE INTO workflow_nodehtmllayout (id, workflowid, nodeid, formid, isbill, type, layoutname, syspath, isactive, version, datajson) VALUES
  (990001, 0, -9, 990001, 1, 0, 'seed layout', '', 1, 2, '{"cells":[["reason","kind"]]}');
