/*
 * Drives the CA endpoints through MockMvc: create a CA twice under one name, read it, download it
 * as a zip, open the keystores inside, then delete it. A second test checks that a path-like name
 * and an unknown id are refused. resultCode "0" marks success and "1" marks failure.
 */
package com.ai.bss.log.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.ai.bss.log.repository.CaRepository;
import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class JksControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private CaRepository caRepository;

    /**
     * Returns the raw body so callers pull fields out with JsonPath.
     */
    private String postJson(String url, String body) throws Exception {
        return mockMvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse().getContentAsString();
    }

    @Test
    void createReadDownloadAndDeleteCa() throws Exception {
        // 再次生成同名证书：替换文件，只留一条记录
        for (int i = 0; i < 2; i++) {
            String created = postJson("/ca/createCa", "{\"caName\":\"dev1\",\"caPassword\":\"secret1\",\"caLength\":2048,"
                    + "\"effectiveDate\":\"2027-12-10 00:00:00\",\"commonName\":\"dev1\"}");
            assertEquals("0", JsonPath.read(created, "$.resultCode"));
        }
        // count() covers every row, so this also relies on no other CA existing when the test
        // runs.
        assertEquals(1, caRepository.count());

        String ca = mockMvc.perform(get("/ca/getCa")).andExpect(jsonPath("$.result.caName").value("dev1"))
                .andReturn().getResponse().getContentAsString();
        // Read as Number because JsonPath yields Integer or Long depending on size; it is written
        // back into request JSON as is.
        Number caId = JsonPath.read(ca, "$.result.caId");

        // The download file name is built from caName.
        byte[] zip = mockMvc.perform(post("/ca/downloadCa").contentType(MediaType.APPLICATION_JSON).content("{\"caId\":" + caId + "}"))
                .andExpect(header().string("Content-Disposition", "attachment;filename=dev1.zip"))
                .andReturn().getResponse().getContentAsByteArray();
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // readAllBytes stops at the end of the current entry, so each entry's bytes are kept
            // apart.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        assertEquals(java.util.Set.of("dev1.jks", "dev1.p12", "dev1.bks"), entries.keySet());

        // 客户端jks：dev1的私钥与CN=dev1、到期日为effectiveDate的证书，以及服务器证书
        KeyStore jks = KeyStore.getInstance("JKS");
        // The caPassword given at creation also opens the keystore file.
        jks.load(new ByteArrayInputStream(entries.get("dev1.jks")), "secret1".toCharArray());
        assertTrue(jks.isKeyEntry("dev1"));
        assertTrue(jks.isCertificateEntry("sserver"));
        X509Certificate certificate = (X509Certificate) jks.getCertificate("dev1");
        assertEquals("CN=dev1", certificate.getSubjectX500Principal().getName());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // effectiveDate is read as GMT+8, so notAfter must be 2027-12-10 00:00 at +08:00, that is
        // 2027-12-09 16:00 UTC.
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
        assertEquals(format.parse("2027-12-10 00:00:00"), certificate.getNotAfter());
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(new ByteArrayInputStream(entries.get("dev1.p12")), "secret1".toCharArray());
        // The PKCS12 file, opened with the same password, must carry the same certificate as the
        // JKS.
        assertEquals(certificate, p12.getCertificate("dev1"));

        assertEquals("0", JsonPath.read(postJson("/ca/deleteCa", "{\"caId\":" + caId + "}"), "$.resultCode"));
        // After deletion, getCa returns an empty result.
        mockMvc.perform(get("/ca/getCa")).andExpect(jsonPath("$.result").isEmpty());
    }

    @Test
    void refusesCaNameWithSlashAndUnknownId() throws Exception {
        // A name containing a path separator must be refused with resultCode 1.
        String created = postJson("/ca/createCa", "{\"caName\":\"../dev2\",\"caPassword\":\"secret2\",\"caLength\":0,"
                + "\"effectiveDate\":\"2027-12-10 00:00:00\",\"commonName\":\"dev2\"}");
        assertEquals("1", JsonPath.read(created, "$.resultCode"));
        // An id with no record must fail rather than succeed silently.
        assertEquals("1", JsonPath.read(postJson("/ca/deleteCa", "{\"caId\":987654321}"), "$.resultCode"));
    }
}
